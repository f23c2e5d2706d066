/*
 * Receiver for SetRingtoneService results; onReceive matches the RINGTONE_SET and ERROR actions
 * but changes nothing for either.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29055$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio29055 activity;

    public Audio29055$SetRingtoneReceiver(Audio29055 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (!"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
                // Errors need no handling here.
            }
        }
    }
}
