/*
 * Stores the bound AudioCacheService on Audio29051 and asks it for the cache kept under a fixed
 * file name. On disconnect it clears the bound flag and the activity's cache state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio29051 activity;

    CacheServiceConnection(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
        // serviceBound tracks this cache connection, while the audio connection uses
        // serviceConnected.
        activity.serviceBound = true;
        // Each activity passes its own file name.
        activity.audioCacheService.requestCache("Audio29051_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
        Audio29051.clearCacheState(activity);
    }
}
