/*
 * Service connection that stores the bound AudioCacheService on the Audio29053 activity, sets
 * cacheBound and asks the service for the activity's cache file; on disconnect it clears
 * cacheBound and the activity's cache state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
  implements ServiceConnection
{
  final Audio29053 activity;

  CacheServiceConnection2(Audio29053 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.activity.cacheBound = true;
    this.activity.audioCacheService.requestCache("Audio29053_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.activity.cacheBound = false;
    this.activity.clearCacheState();
  }
}
