/*
 * On dialog cancel, it calls cancel(true) on the Audio29059 screen's track-info task, drops the
 * task and its item, and removes dialog 3. With no task it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio29059 activity;
    
    ProgressCancelListener(Audio29059 activity) {
        this.activity = activity;
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
    	if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
