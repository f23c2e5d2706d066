/*
 * On connect, stores the cache service in the Audio29068 screen, marks it bound and requests the
 * cache file Audio29068_cache.dat. On disconnect, it clears the bound flag and drops activeTask.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
implements ServiceConnection {

	final Audio29068 activity;

	CacheServiceConnection9(final Audio29068 activity) {

		this.activity = activity;

	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {

		activity.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
		activity.cacheBound = true;
		activity.audioCacheService.requestCache("Audio29068_cache.dat");

	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {

		activity.cacheBound = false;
		activity.activeTask = null;

	}

}
