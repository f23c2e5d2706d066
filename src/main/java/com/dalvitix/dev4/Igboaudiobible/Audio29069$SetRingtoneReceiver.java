/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio29069 screen
 * that registers it in onStart and unregisters it in onStop. It keeps that screen in its activity
 * field.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29069$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio29069 activity;

	public Audio29069$SetRingtoneReceiver(Audio29069 audio) {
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
