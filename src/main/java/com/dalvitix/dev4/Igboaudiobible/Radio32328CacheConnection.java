/*
 * Gets the cache service binding for a Radio32328 screen. On connect it keeps the service, sets
 * audioReady and requests caching into Radio32328_cache.dat. On disconnect it clears audioReady
 * and fileTask.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio32328CacheConnection
  implements ServiceConnection
{
	final Radio32328 audio;

	Radio32328CacheConnection(Radio32328 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.audioReady = true;
		audio.audioCacheService.requestCache("Radio32328_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.audioReady = false;
		audio.fileTask = null;
	}
}
