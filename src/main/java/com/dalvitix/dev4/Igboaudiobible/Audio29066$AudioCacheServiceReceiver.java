/*
 * A broadcast receiver whose onReceive does nothing with the intent, so any broadcast delivered to
 * it leaves the activity unchanged.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29066$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio29066 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Cache broadcasts need no handling here
    }
}
