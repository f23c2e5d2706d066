/*
 * Holds Audio29055's cache service: on connect it stores the service, sets serviceBound and calls
 * requestCache with a fixed file name; on disconnect it clears serviceBound and trackInfoRequest,
 * while cacheService stays set.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.serviceBound = true;
		audio.cacheService.requestCache("Audio29055_cache.dat");
		Audio29055 audio1 = audio;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
		audio.trackInfoRequest = null;
		Audio29055 audio1 = audio;
	}

	final Audio29055 audio;

	CacheServiceConnection4(Audio29055 audio1) {
		audio = audio1;
	}
}
