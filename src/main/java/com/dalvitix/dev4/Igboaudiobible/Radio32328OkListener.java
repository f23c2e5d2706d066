/*
 * Clears a Radio32328 screen's showingTrackInfo flag when any button of the dialog it is set on is
 * clicked.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Radio32328OkListener
  implements DialogInterface.OnClickListener
{
	final Radio32328 audio;

	Radio32328OkListener(Radio32328 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
