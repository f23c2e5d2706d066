/*
 * Cache service broadcast receiver holding an activity reference; its onReceive ignores every
 * intent, so receiving one has no effect.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29055$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio29055 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts are not handled here.
    }
}
