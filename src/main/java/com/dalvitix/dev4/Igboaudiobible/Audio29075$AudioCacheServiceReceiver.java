package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29075$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio29075 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted on here
	}
}
