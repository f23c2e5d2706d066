/*
 * Receives broadcasts for an Audio29073 activity; onReceive only copies the activity field into a
 * local and changes no state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29073$AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio29073 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio29073 audio = this.activity;
  }
}
