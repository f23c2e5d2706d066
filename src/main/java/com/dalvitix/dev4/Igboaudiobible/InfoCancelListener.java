/*
 * On cancel, stops a pending trackInfoTask with interruption, calls both info-dialog timer methods
 * and removes dialog 3; with no task it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
	
	InfoCancelListener(Audio29069 f) {
		super();
		audio = f;
	}
	
	final Audio29069 audio;

	@Override
	public void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.scheduleDismissInfoDialog();
			audio.cancelScheduledInfoDialog();
			audio.removeDialog(3);
		}
		
	}
	
}
