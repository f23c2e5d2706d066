/*
 * Links the audio screen to the cache service. On connect it stores the service, marks it ready
 * and asks it for the screen's cache file. On disconnect it clears the flag and calls the screen's
 * disconnect handler.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11
  implements ServiceConnection
{
	final Audio29073 audio;

	CacheServiceConnection11(Audio29073 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder, or this cast throws.
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.serviceReady = true;
		audio.audioCacheService.requestCache("Audio29073_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.serviceReady = false;
		Audio29073.handleServiceDisconnected(audio);
	}
}
