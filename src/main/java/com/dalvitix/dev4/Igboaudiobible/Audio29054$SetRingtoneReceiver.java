/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio29054 activity,
 * which registers it in onStart and unregisters it in onStop. onReceive compares the action with
 * both names and changes no state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29054$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio29054 activity;

   public Audio29054$SetRingtoneReceiver(Audio29054 audioActivity) {
      super();
      this.activity = audioActivity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String paramString = intent.getAction();
      if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET"
            .equals(paramString)) {
         ;
      } else
         "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR"
               .equals(paramString);
   }
}
