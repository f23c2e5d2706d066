/*
 * Service connection for the cache service. On connect it stores the service on the activity,
 * marks it bound and requests the cache file named for this activity. On disconnect it clears the
 * bound flag and lets the activity react.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29063CacheConnection
  implements ServiceConnection
{
  final Audio29063 audio;

  Audio29063CacheConnection(Audio29063 audio29063)
  {
    this.audio = audio29063;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
  {
    // The binder must be a LocalBinder wrapping an AudioCacheService, or the casts throw
    // ClassCastException.
    this.audio.cacheService = ((AudioCacheService)((LocalBinder)iBinder).getService());
    this.audio.cacheServiceBound = true;
    // requestCache is called through the field just assigned, so it must follow that assignment.
    this.audio.cacheService.requestCache("Audio29063_cache.dat");
    Audio29063.getPlaylistPosition();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    // Only the bound flag is cleared here; the activity's handler decides what to do with the old
    // service reference.
    this.audio.cacheServiceBound = false;
    Audio29063.onCacheDisconnected(this.audio);
    Audio29063.getPlaylistPosition();
  }
}
