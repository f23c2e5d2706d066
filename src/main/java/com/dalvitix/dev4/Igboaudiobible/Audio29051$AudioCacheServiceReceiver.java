/*
 * Broadcast receiver that holds a package-visible reference to the Audio29051 activity, read when
 * a broadcast arrives.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29051$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio29051 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio29051 audio = activity;
	}
}
