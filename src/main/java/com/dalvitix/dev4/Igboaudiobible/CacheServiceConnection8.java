/*
 * Binds the cache service to the audio screen: on connect it stores the service, marks the screen
 * ready and requests the cache file; on disconnect it clears the ready flag and the pending
 * request.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

	
	final Audio29067 audio; 
	
	CacheServiceConnection8(Audio29067 audio) {
		this.audio = audio; 
	}
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		audio.audioCacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
		audio.ready = true;
		
		// request the cache file
	    audio.audioCacheService.requestCache("Audio29067_cache.dat");
	}

	public void onServiceDisconnected(final ComponentName name) {
		audio.ready = false;
		
		// clear all of the queued / playing / streaming cache states 
		audio.pendingRequest = null;
		
	}
}
