/*
 * Clears Audio29069's showingTrackInfo flag when the dialog is cancelled rather than clicked.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener {
	
	DialogDismissListener2(Audio29069 f) {
		super();
		audio = f;
	}
	
	final Audio29069 audio;

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
		
	}
	
}
