/*
 * On dialog cancel, if a track info task exists, cancels it with interruption, nulls the task and
 * pending item fields and removes dialog 3; otherwise nothing happens.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class TrackLoadCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio29077 audio;

    TrackLoadCancelListenerAlt(Audio29077 a) {
        audio = a;
    }

    @Override
    @SuppressWarnings("deprecation")
	public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
