/*
 * Receives the success and error broadcasts from the set-ringtone service for the owning activity.
 * Both branches leave the activity unchanged. The receiver is registered in onStart and
 * unregistered in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29060$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio29060 activity;
		
		public Audio29060$SetRingtoneReceiver(Audio29060 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			} else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
