/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, for which Audio29061
 * registers it in onStart and unregisters it in onStop. onReceive sorts the action into local
 * flags and changes nothing on the activity it holds.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29061$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio29061 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        boolean done = "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action);
        if (!done) {
            boolean error = "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action);      // An error occurred
        }
    }

    public Audio29061$SetRingtoneReceiver(Audio29061 audio) {
        this.audio = audio;
    }
}
