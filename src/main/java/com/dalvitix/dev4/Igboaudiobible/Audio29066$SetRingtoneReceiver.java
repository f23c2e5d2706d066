/*
 * A broadcast receiver for the ringtone service's RINGTONE_SET and ERROR actions whose onReceive
 * only reads the action, so neither outcome changes the activity.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29066$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio29066 activity;

	public Audio29066$SetRingtoneReceiver(Audio29066 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
        if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
