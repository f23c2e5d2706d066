/*
 * Connects an Audio29064 activity to the cache service. On connect it stores the service, sets
 * serviceActive and requests that activity's cache file. On disconnect it clears serviceActive and
 * the activity's cache state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio29064 audio;

    CacheServiceConnection7(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or the cast fails.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.serviceActive = true;
        this.audio.cacheService.requestCache("Audio29064_cache.dat");
        Audio29064.getPlayingIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceActive = false;
        Audio29064.clearCacheState(this.audio);
        Audio29064.getPlayingIndex();
    }
}
