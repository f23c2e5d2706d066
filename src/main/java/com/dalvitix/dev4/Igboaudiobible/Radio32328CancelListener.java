/*
 * Clears a Radio32328 screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Radio32328CancelListener
  implements DialogInterface.OnCancelListener
{
	final Radio32328 audio;

	Radio32328CancelListener(Radio32328 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
