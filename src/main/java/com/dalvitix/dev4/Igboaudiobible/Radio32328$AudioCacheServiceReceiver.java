/*
 * Receives broadcasts for Radio32328; onReceive copies the radio field into a local and changes no
 * state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32328$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio32328 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio32328 activity = radio;
    }
}
