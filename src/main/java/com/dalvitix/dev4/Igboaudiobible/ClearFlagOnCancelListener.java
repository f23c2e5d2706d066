/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {

	final Audio29066 audio; 
	
	ClearFlagOnCancelListener(Audio29066 audio) {
		this.audio = audio; 
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
	
}
