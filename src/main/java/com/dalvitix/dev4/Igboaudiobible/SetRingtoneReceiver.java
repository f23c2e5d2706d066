package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for messages from the {@link SetRingtoneService}.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Receives SetRingtoneService results. Both the success and the error broadcast are accepted
	 * without changing the activity.
	 */
	final Audio29067 audio;

	public SetRingtoneReceiver(Audio29067 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No action is taken when the ringtone was set.
		} else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
			// No action is taken on an error.
		}
	}
}
