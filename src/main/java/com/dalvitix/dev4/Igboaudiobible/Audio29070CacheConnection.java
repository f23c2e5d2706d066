/*
 * Receives the binding to the cache service for Audio29070. On connect, it stores the service,
 * sets ready and requests the cache file named for this screen. On disconnect, it clears ready and
 * drops pendingLoad.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29070CacheConnection implements ServiceConnection {
	
	private final Audio29070 audio;
	
	Audio29070CacheConnection(Audio29070 parent) {
		audio=parent;
	}

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    	LocalBinder binder = (LocalBinder) service;
    	audio.cacheService = (AudioCacheService) binder.getService();
    	audio.ready=true;
    	// Each screen requests its own file name; Audio29072CacheConnection asks for a different
    	// one.
    	audio.cacheService.requestCache("Audio29070_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    	audio.ready=false;
    	audio.pendingLoad = null;
    }
};
