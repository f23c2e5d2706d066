/*
 * Broadcast receiver holding a package-visible Audio29061 reference in a field, which onReceive
 * reads into a local.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29061$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio29061 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio29061 audio = this.audio;
    }
}
