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
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.serviceReady = true;
		// The index is loaded from this fixed file name on every connect.
		audio.audioCacheService.loadIndex("Audio29073_cache.dat");
		Audio29073.access$4600();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared here, and audioCacheService keeps its reference.
		audio.serviceReady = false;
		Audio29073.access$7400(audio);
		Audio29073.access$4600();
	}
}
