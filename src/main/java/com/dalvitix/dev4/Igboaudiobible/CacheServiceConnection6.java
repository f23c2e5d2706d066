/*
 * Holds Audio29056's cache service: on connect it stores the service, sets cacheServiceBound and
 * calls requestCache with a fixed file name; on disconnect it clears the flag and then calls
 * clearCacheStore, while audioCacheService itself stays set.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

	CacheServiceConnection6(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		audio.cacheServiceBound = true;
		audio.audioCacheService.requestCache("Audio29056_cache.dat");
		Audio29056 audio1 = audio;
		Audio29056.isCacheLoggingEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		Audio29056.clearCacheStore(audio);
		Audio29056 audio1 = audio;
		Audio29056.isCacheLoggingEnabled();
	}

	final Audio29056 audio;

}
