/*
 * Connects an Audio29049 screen to the audio cache service. On connection it stores
 * audioCacheService, sets cacheBound and requests the screen's own cache file; on disconnection it
 * clears the flag and calls onCacheUnbound.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to the audio cache service. */
final class Audio29049CacheConnection implements ServiceConnection {
    final Audio29049 audio;

    Audio29049CacheConnection(Audio29049 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast expects a ServiceBinder; any other binder type throws ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder)binder;
        audio.audioCacheService = ((AudioCacheService)serviceBinder.getService());
        audio.cacheBound = true;
        // Runs only after the service reference and flag are set, so code reached from here sees a
        // bound cache.
        audio.audioCacheService.requestCache("Audio29049_cache.dat");
        audio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        audio.onCacheUnbound();
        audio.getPlaylistMode();
    }
}
