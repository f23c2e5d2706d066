package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A class for receiving Intent broadcasts from the SetRingtoneService.
 */
public class Audio29058$SetRingtoneReceiver extends BroadcastReceiver {

	/** The activity using this receiver. */
	final Audio29058 activity;
	
	/** Class Constructor. */
	public Audio29058$SetRingtoneReceiver(Audio29058 activity) {
		this.activity = activity;
	}
	
	/**
	 * Receives the success and error broadcasts from SetRingtoneService; neither branch takes any
	 * action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
