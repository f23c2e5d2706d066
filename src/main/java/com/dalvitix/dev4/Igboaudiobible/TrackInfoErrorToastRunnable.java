/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; because it
 * touches the UI, it has to run on the main thread.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
    final Audio29051 activity;

    TrackInfoErrorToastRunnable(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
