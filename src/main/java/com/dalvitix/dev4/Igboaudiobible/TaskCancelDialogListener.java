/*
 * When its dialog is cancelled, stops the running track-info task with interruption allowed and
 * clears the partly gathered track info.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements android.content.DialogInterface.OnCancelListener {
    final Audio29051 activity;

    TaskCancelDialogListener(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // With no task stored, cancelling does nothing, and dialog 3 is not removed either.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio29051.resetTrackInfoFields(activity);
            Audio29051.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
