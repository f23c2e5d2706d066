/*
 * Connection callback that stores the bound AudioCacheService on Audio29054, marks it bound and
 * asks it to load the cache under a fixed file name. On disconnect it clears the bound flag and
 * the screen's cache state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
    implements ServiceConnection
{

    final Audio29054 audio;

    CacheServiceConnection3(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        // The cache is requested only after the service reference and flag are set.
        audio.audioCacheService.requestCache("Audio29054_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        audio.clearCacheState();
    }
}
