/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the Audio29048 it is built
 * with; Audio29048 registers it in onStart and unregisters it in onStop, and onReceive changes no
 * state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for broadcasts from SetRingtoneService
public class Audio29048$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio29048 activity;

   public Audio29048$SetRingtoneReceiver(Audio29048 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Neither broadcast is acted on here
      if (! "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action);
      }
   }
}
