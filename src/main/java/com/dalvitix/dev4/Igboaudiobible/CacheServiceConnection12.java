/*
 * Binds Audio29074 to the cache service. On connect it stores the service, sets the bound flag and
 * asks for that activity's cache file. On disconnect it clears the flag and hands off to
 * Audio29074.onCacheDisconnected.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
	CacheServiceConnection12(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
		// ClassCastException.
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestCache("Audio29074_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		activity.cacheServiceBound = false;
		Audio29074.onCacheDisconnected(activity);
	}

	final Audio29074 activity;
}
