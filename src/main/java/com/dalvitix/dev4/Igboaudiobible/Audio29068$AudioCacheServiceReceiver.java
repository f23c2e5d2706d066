/*
 * Broadcast receiver that keeps a reference to the Audio29068 screen and copies it into a local
 * each time a broadcast arrives.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29068$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio29068 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio29068 listActivity = activity;
	}
}
