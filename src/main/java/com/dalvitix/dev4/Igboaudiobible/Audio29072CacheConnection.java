/*
 * Receives the binding to the cache service for Audio29072. It stores the service, sets
 * serviceBound and requests this screen's cache file. On disconnect, it clears the flag and hands
 * off to handleServiceDisconnected.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29072CacheConnection implements ServiceConnection {
	
	private final Audio29072 audio;
	
	Audio29072CacheConnection(Audio29072 parent) {
		audio=parent;
	}

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    	LocalBinder binder = (LocalBinder) service;
    	audio.audioCacheService = (AudioCacheService) binder.getService();
    	audio.serviceBound=true;
    	audio.audioCacheService.requestCache("Audio29072_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    	audio.serviceBound=false;
    	// serviceBound is cleared first, so the handler already sees the service as gone.
    	Audio29072.handleServiceDisconnected(audio);
    }
}
