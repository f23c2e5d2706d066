package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class for receiving Intent broadcasts from the AudioCacheService.
 */
public class Audio29058$AudioCacheServiceReceiver extends BroadcastReceiver {

	/** The activity using this receiver. Client is responsible for setting this field. */
	Audio29058 activity;

	/**
	 * Broadcasts arrive here, but only the owner reference is read; no action is taken.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio29058 owner = this.activity;
	}
}
