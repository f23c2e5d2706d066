/*
 * Binds the other activity to the audio cache service. On connect it stores the service, sets
 * cacheEnabled and asks for that activity's own cache file; on disconnect it clears cacheEnabled
 * and drops the pending playlist request.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection
{
    final Audio29059 activity;
    
    
    /* package */ CacheServiceConnectionAlt2(Audio29059 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast assumes a LocalBinder; a different binder type throws ClassCastException.
        final LocalBinder binder = (LocalBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.cacheEnabled = true;
        activity.audioCacheService.requestCache("Audio29059_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.cacheEnabled = false;
        activity.playlistRequest = null;
    }
}
