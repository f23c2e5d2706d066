/*
 * Receives cache broadcasts without acting on any of them: onReceive is empty, and no code here
 * reads or sets the activity field.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29076$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio29076 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
