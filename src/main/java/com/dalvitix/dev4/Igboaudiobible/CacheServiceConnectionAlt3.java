/*
 * Binds Audio29075 to the cache service. On connect it stores the service, sets cacheBound and
 * requests that activity's cache file. On disconnect it clears the flag and the pending task. Both
 * callbacks then call Audio29075.isInitialDisplay and ignore its result.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
	CacheServiceConnectionAlt3(Audio29075 audio2) {
		activity = audio2;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
		activity.cacheBound = true;
		activity.cacheService.requestCache("Audio29075_cache.dat");
		Audio29075.isInitialDisplay();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is reset; cacheService keeps pointing at the old service object.
		activity.cacheBound = false;
		Audio29075.clearPendingTask(activity);
		Audio29075.isInitialDisplay();
	}

	final Audio29075 activity;
}
