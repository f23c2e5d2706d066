/*
 * Clears the showingTrackInfo flag on any click in its dialog, whichever button was pressed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
	
	final Audio29066 audio; 
	
	ClearFlagOnClickListener(Audio29066 audio) {
		this.audio = audio; 
	}

	public void onClick(DialogInterface dialog, int which){
		audio.showingTrackInfo = false;
	}

}
