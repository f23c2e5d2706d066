/*
 * Broadcast receiver built around the Audio29057 activity it serves. The activity registers it in
 * onStart for the ringtone-set and ringtone-error actions and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the SetRingtoneService.
 */
public class Audio29057$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio29057 activity;

    /**
     * Keeps the activity given at construction in a final field, so each receiver is tied to
     * exactly one activity.
     */
    public Audio29057$SetRingtoneReceiver(Audio29057 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent received) {
        String action = received.getAction();
        if (!"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }

}
