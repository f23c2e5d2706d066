/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks the cache
 * bound, asks for the activity's cache file and reads the list index; on disconnect it clears the
 * flag, stops the sync task and reads the index again.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection
{
    final Audio29058 activity;
    
    
    /* package */ CacheServiceConnection5(Audio29058 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast assumes the service hands back a LocalBinder; any other binder type throws
        // ClassCastException here.
        final LocalBinder binder = (LocalBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.isCacheBound = true;
        activity.audioCacheService.requestCache("Audio29058_cache.dat");
        activity.getListIndex();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.isCacheBound = false;
        activity.stopSyncTask();
        activity.getListIndex();
    }
}
