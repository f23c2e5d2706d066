/*
 * On cancel, if a track-info load task exists, cancels it with interruption, clears it and the
 * pending item, then removes dialog 3; otherwise it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {
	
	final Audio29066 audio; 
	
	CancelTrackInfoListener(Audio29066 audio) {
		this.audio = audio; 
	}

	public void onCancel(DialogInterface dialog){
		if (audio.trackInfoLoadTask != null) {
			
			audio.trackInfoLoadTask.cancel(true);

			audio.trackInfoLoadTask = null;

			audio.pendingTrackInfoItem = null;
			
			audio.removeDialog(3); 
		}
	}

}
