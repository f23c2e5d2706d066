/*
 * On connect, stores the bound AudioCacheService in Audio29057, sets pendingPlay and requests this
 * screen's named cache file. On disconnect it clears pendingPlay and pendingOperation, so nothing
 * pending is left pointing at a service that has gone away.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service binding for Audio29057 (a copy of CacheServiceConnection5 for this screen).
 */
final class Audio29057CacheServiceConnection implements ServiceConnection
{
    final Audio29057 activity;

    /* package */ Audio29057CacheServiceConnection(Audio29057 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        final LocalBinder binder = (LocalBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.pendingPlay = true;
        activity.audioCacheService.requestCache("Audio29057_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.pendingPlay = false;
        activity.pendingOperation = null;
    }
}
