/*
 * Matches SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Audio29073, which registers
 * it in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts sent by the {@link SetRingtoneService}.
 */
public class Audio29073$SetRingtoneReceiver extends BroadcastReceiver {

  /**
   * The activity that registered this receiver.
   */
  final Audio29073 activity;

  public Audio29073$SetRingtoneReceiver(Audio29073 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
