/*
 * Receives the results of SetRingtoneService for Audio29052; the success action and the error
 * action are both matched, but neither changes any state or view.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29052$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio29052 audio;

	public Audio29052$SetRingtoneReceiver(Audio29052 activity) {
		super();
		this.audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither result is shown to the user
		if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
