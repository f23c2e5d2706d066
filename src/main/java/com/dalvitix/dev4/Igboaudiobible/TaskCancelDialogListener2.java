/*
 * When the dialog is cancelled and a track-info task exists, it cancels that task with
 * interruption, clears it, ends loading and removes dialog 3; with no task it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class TaskCancelDialogListener2 implements DialogInterface.OnCancelListener {
	final Audio29058 activity;
    
    TaskCancelDialogListener2(Audio29058 activity) {
        this.activity = activity;
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
    	if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.clearTrackInfoTask();
            activity.endTrackInfoLoading();
            activity.removeDialog(3);
        }
    }
}
