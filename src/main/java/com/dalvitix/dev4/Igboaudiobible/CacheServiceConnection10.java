/*
 * Stores the bound cache service on Audio29069, marks it bound and asks it to restore cache state
 * from a named data file; disconnecting clears the flag and resets the cache display.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
	
	CacheServiceConnection10(Audio29069 f) {
		super();
		audio = f;
	}
	
	final Audio29069 audio;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		// The cast requires a LocalBinder wrapping an AudioCacheService; any other binder throws
		// ClassCastException.
		audio.audioCacheService = (AudioCacheService) ((LocalBinder)service).getService();
		audio.cacheBound = true;
		
		//restore cache state from file
		audio.audioCacheService.requestCache("Audio29069_cache.dat");
		
		Audio29069.isDebugTrackMap();
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheBound = false;
		audio.resetCacheDisplay();
		Audio29069.isDebugTrackMap();
	}
	
}
