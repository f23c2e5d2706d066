/*
 * Receives the ringtone service's success and error broadcasts for the owning activity. It
 * compares the action strings but shows nothing and changes no state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29056$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio29056 audio;

    /**
     * Created and registered in the activity's onStart, unregistered in onStop.
     */
    public Audio29056$SetRingtoneReceiver(Audio29056 audioList)
    {
        super();
        this.audio = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        // neither broadcast currently triggers any action
        if (!"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(intentAction))
        {
            "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(intentAction);
        }

    }
}
