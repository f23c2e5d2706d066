/*
 * Gets the cache service binding for an Audio29076 screen. On connect it keeps the service, sets
 * pendingPlay and asks for caching into Audio29076_cache.dat.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Audio29076 audio;

    PlaylistServiceConnection(Audio29076 a) {
        audio = a;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.pendingPlay = true;
        audio.audioCacheService.requestCache("Audio29076_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.pendingPlay = false;
        // On disconnect the flag drops and the pending cache task is dropped.
        audio.pendingTask = null;
    }
}
