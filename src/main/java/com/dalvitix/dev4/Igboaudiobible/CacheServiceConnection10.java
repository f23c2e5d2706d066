package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads persisted cache state as soon as it connects.
 */
final class CacheServiceConnection10 implements ServiceConnection {
	
	CacheServiceConnection10(AudioInfoActivity f) {
		super();
		audio = f;
	}
	
	final AudioInfoActivity audio;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		// Must be a local binder; the cast fails otherwise.
		audio.audioCacheService = (AudioCacheService) ((LocalBinder)service).getService();
		audio.cacheBound = true;
		
		//restore cache state from file
		audio.audioCacheService.load("Audio29069_cache.dat");
		
		AudioInfoActivity.isDebugTrackMap();
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheBound = false;
		// Cache state is unavailable after disconnect, so the cache display is reset.
		audio.resetCacheDisplay();
		AudioInfoActivity.isDebugTrackMap();
	}
	
}
