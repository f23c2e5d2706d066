/*
 * Stores the bound AudioCacheService on Audio29052 and requests that activity's own cache file. On
 * disconnect it clears cacheServiceBound and resets the cache state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio29052 activity;

    CacheServiceConnectionAlt(Audio29052 audio29052) {
        activity = audio29052;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.cacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        // The file name differs from Audio29051's, so the two activities keep separate caches.
        activity.cacheService.requestCache("Audio29052_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheServiceBound = false;
        Audio29052.clearCacheState(activity);
    }
}
