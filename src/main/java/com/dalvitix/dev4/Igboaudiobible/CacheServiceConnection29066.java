/*
 * Connects an Audio29066 activity to the cache service. On connect it stores the service, marks it
 * running and requests that activity's cache file. On disconnect it clears the running flag and
 * drops pendingTask.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29066 implements ServiceConnection {
    final Audio29066 audio;

    CacheServiceConnection29066(Audio29066 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.serviceRunning = true;
        this.audio.audioCacheService.requestCache("Audio29066_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceRunning = false;
        this.audio.pendingTask = null;
    }
}
