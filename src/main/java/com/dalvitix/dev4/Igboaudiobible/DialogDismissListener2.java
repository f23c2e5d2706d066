package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the info dialog is cancelled, e.g. by back.
 */
final class DialogDismissListener2 implements DialogInterface.OnCancelListener {
	
	DialogDismissListener2(AudioInfoActivity f) {
		super();
		audio = f;
	}
	
	final AudioInfoActivity audio;

	@Override
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
		
	}
	
}
