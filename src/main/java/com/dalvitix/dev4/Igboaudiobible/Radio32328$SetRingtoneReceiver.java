/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Radio32328. onReceive
 * compares the action with both names but changes no state and shows nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32328$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio32328 radio;

    public Radio32328$SetRingtoneReceiver(Radio32328 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action);
        }
    }
}
