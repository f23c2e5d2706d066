package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

/**
 * Closes Audio29057's progress dialog and tells the user that no track info could be had (a copy
 * of TrackInfoToastRunnable for this screen).
 */
final class Audio29057NoTrackInfoRunnable implements Runnable {
    final Audio29057 activity;

    Audio29057NoTrackInfoRunnable(Audio29057 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
