/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts between the activity's
 * onStart and onStop. onReceive reads the action and takes no further step for either.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29075$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio29075 activity;
	
	public Audio29075$SetRingtoneReceiver(final Audio29075 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Neither outcome is acted on here
		if (!"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action);
		}
	}
}
