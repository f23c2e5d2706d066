package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to one Audio29069 through its activity field.
 */
public class Audio29069$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio29069 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio29069 listActivity = activity;
	}
}
