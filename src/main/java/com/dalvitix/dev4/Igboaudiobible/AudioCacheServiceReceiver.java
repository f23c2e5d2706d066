package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts broadcasts from the audio cache service and takes no action on them.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio29067 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts from the audio cache service need no handling here.
	}
}
