/*
 * Broadcast receiver linked to an Audio29057 activity through a package-visible field rather than
 * through a constructor argument.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService.
 */
public class Audio29057$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio29057 activity;

    @Override
    public void onReceive(Context context, Intent received) {
        Audio29057 activity = this.activity;
    }

}
