/*
 * Stores the cache service when it binds, marks it ready and asks it for the cache file named
 * Audio29050_cache.dat. On disconnect it clears the ready flag and the pending listRequest.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29050CacheServiceConnection implements ServiceConnection {
  Audio29050CacheServiceConnection(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    audio.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
    audio.serviceReady = true;

    // The request is made only after serviceReady has been set.
    audio.audioCacheService.requestCache("Audio29050_cache.dat");
    Audio29050.getSavedSetting();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    audio.serviceReady = false;
    audio.listRequest = null;
    Audio29050.getSavedSetting();
  }

  final Audio29050 audio;
}
