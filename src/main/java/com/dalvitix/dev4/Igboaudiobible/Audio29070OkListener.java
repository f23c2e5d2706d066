/*
 * Clears showingTrackInfo when the track-info dialog's button is pressed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29070OkListener implements DialogInterface.OnClickListener {
	private final Audio29070 audio;
	
	Audio29070OkListener(Audio29070 parent) {
		audio=parent;
	}

    @Override
    public void onClick(DialogInterface arg0, int arg1) { 
        audio.showingTrackInfo=false;
    }
};
