/*
 * A broadcast receiver that keeps a reference to the audio list activity; its onReceive only reads
 * that reference.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29060$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio29060 activity;
 
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio29060 activity = this.activity;
    }
}
