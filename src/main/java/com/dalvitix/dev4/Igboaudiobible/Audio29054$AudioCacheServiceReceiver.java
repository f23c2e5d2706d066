/*
 * Broadcast receiver holding an Audio29054 activity in a package-visible field; onReceive only
 * copies that field into a local.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29054$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio29054 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      final Audio29054 audioActivity = this.activity;
   }
}
