/*
 * Receives the set-as-sound service's RINGTONE_SET and ERROR broadcasts for the activity and takes
 * no action on either. The activity's setAsSound starts that service, and onStart and onStop
 * register and unregister this receiver.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29064$SetRingtoneReceiver extends
		BroadcastReceiver {

	final Audio29064 owner;

	public Audio29064$SetRingtoneReceiver(Audio29064 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
