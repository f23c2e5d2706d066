/*
 * Binds the Audio29077 activity to the cache service: on connect it stores the service, marks it
 * bound and requests the cache stored under the activity's file name. On disconnect it clears the
 * bound flag and the pending playlist task. Both callbacks call the static isDefaultPlaylist and
 * discard its result.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
    final Audio29077 audio;

    CacheServiceConnection13(Audio29077 a) {
        audio = a;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestCache("Audio29077_cache.dat");
        Audio29077.isDefaultPlaylist();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        audio.pendingPlaylistTask = null;
        Audio29077.isDefaultPlaylist();
    }
}
