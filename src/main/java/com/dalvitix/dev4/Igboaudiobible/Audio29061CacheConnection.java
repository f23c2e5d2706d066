/*
 * Stores the cache service on the Audio29061 screen when the binding connects, marks it bound and
 * asks it to load that screen's cache file. On disconnect it clears the bound flag and lets the
 * screen react through onCacheDisconnected.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29061CacheConnection
  implements ServiceConnection
{
  final Audio29061 audio;

  Audio29061CacheConnection(Audio29061 audio29061)
  {
    this.audio = audio29061;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
  {
    this.audio.cacheService = ((AudioCacheService)((LocalBinder)iBinder).getService());
    this.audio.cacheServiceBound = true;
    // The file name is fixed to Audio29061.
    this.audio.cacheService.requestCache("Audio29061_cache.dat");
    Audio29061.getPlaylistPosition();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.audio.cacheServiceBound = false;
    Audio29061.onCacheDisconnected(this.audio);
    Audio29061.getPlaylistPosition();
  }
}
