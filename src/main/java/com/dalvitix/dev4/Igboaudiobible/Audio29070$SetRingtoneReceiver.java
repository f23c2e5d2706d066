/*
 * Broadcast receiver that the Audio29070 screen registers for the ringtone service's set and error
 * actions; onReceive sorts the incoming action into one of the two but changes no state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29070$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio29070 activity;
	
	public Audio29070$SetRingtoneReceiver(Audio29070 a) {
		activity = a;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean set = "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action);
		boolean fail = "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action);
	}
}
