/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts on behalf of Audio29053,
 * which creates and registers it in onStart; both branches of onReceive are empty.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29053$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio29053 activity;
	
	public Audio29053$SetRingtoneReceiver(Audio29053 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
