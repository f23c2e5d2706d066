/*
 * Clears Audio29069's showingTrackInfo flag on any dialog button, whatever the which value.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
	
	DialogClickListener3(Audio29069 f) {
		super();
		audio = f;
	}
	
	final Audio29069 audio;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
	
}
