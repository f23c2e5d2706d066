/*
 * Receives SetRingtoneService's ringtone-set and error broadcasts for the Audio29068 screen, which
 * registers it in onStart and unregisters it in onStop; it keeps the screen passed to its
 * constructor.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29068$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio29068 activity;

	public Audio29068$SetRingtoneReceiver(Audio29068 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
