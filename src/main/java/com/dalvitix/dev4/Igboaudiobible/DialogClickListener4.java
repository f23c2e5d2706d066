/*
 * Clears showingTrackInfo when any button of the track-info dialog is clicked; the button index is
 * ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
	DialogClickListener4(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}

	final Audio29074 activity;
}
