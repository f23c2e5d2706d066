/*
 * Broadcast receiver tied to the Audio29070 screen; its onReceive ignores every intent it gets.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29070$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio29070 activity;
	
	public void onReceive(Context context, Intent intent) {
	}
}
