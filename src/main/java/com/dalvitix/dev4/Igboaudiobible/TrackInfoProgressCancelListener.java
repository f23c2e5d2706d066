/*
 * On cancel, interrupts a running track info load, forgets the loader and pending item, and closes
 * dialog 3; with no loader it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

	TrackInfoProgressCancelListener(Audio29055 audio1) {
		audio = audio1;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			audio.trackInfoLoader = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}

	final Audio29055 audio;
}
