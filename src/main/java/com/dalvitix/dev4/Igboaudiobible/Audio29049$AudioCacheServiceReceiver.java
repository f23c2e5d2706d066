package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for broadcasts from AudioCacheService
public class Audio29049$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio29049 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Cache broadcasts are not acted on here
   }
}
