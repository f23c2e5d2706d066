/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, so the activity no longer
 * treats it as shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
	DialogCancelListener4(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}

	final Audio29074 activity;
}
