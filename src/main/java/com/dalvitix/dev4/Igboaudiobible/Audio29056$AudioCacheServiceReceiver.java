/*
 * Broadcast receiver tied to an Audio29056 activity through its audio field; onReceive reads that
 * field and the cache logging flag.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29056$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio29056 audio;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio29056 audio = this.audio;
    Audio29056.isCacheLoggingEnabled();
  }
}
