/*
 * Broadcast receiver tied to Audio29053 through its activity field; onReceive copies that field
 * into a local and acts on nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29053$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio29053 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio29053 activity = this.activity;
	}
}
