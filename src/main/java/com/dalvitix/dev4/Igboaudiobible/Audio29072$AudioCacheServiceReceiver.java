/*
 * A broadcast receiver that keeps a reference to the Audio29072 activity in its package-private
 * activity field.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29072$AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio29072 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio29072 audio = this.activity;
  }
}
