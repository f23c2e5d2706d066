/*
 * On a click of its dialog button, clears the Audio29072 screen's showingTrackInfo flag; the
 * button index is ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogOkAudioListener
  implements DialogInterface.OnClickListener
{
	final Audio29072 audio;

	DialogOkAudioListener(Audio29072 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
