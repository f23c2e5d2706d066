/*
 * Broadcast receiver holding an activity reference; onReceive copies that field into a local and
 * does nothing more.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29063$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio29063 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio29063 audio = this.audio;
    }
}
