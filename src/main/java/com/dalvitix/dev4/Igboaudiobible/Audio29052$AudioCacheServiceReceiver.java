package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. Nothing it receives reaches the screen.
 */
public class Audio29052$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio29052 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// No action is taken on cache broadcasts
	}
}
