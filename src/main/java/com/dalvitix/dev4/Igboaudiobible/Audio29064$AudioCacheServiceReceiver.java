/*
 * Declares a receiver for cache broadcasts that keeps a reference to the activity and takes no
 * action on any intent.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29064$AudioCacheServiceReceiver extends
		BroadcastReceiver {

	Audio29064 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}

}
