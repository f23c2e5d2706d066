/*
 * On dialog cancel, if a track info task exists, cancels it with interruption, clears the task and
 * the pending item and removes dialog 3; with no task, nothing happens.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class TrackLoadCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio29076 audio;

    TrackLoadCancelListener3(Audio29076 a) {
        audio = a;
    }

    @Override
    @SuppressWarnings("deprecation")
	public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.clearTrackInfoTask();
            audio.clearPendingTrackItem();
            audio.removeDialog(3);
        }
    }
}
