/*
 * Receives the ringtone service's result broadcasts and compares the action with the success and
 * error names; neither outcome changes the activity.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29051$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio29051 activity;
	
	public Audio29051$SetRingtoneReceiver(Audio29051 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action);
		}
	}
}
