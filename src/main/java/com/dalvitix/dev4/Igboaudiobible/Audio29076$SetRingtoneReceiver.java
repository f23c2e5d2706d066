/*
 * Tells the ringtone service's success and error broadcasts apart but does no work for either; it
 * keeps the activity reference it is given and never reads it.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29076$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio29076 activity;

	public Audio29076$SetRingtoneReceiver(Audio29076 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else {

			if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}
}
