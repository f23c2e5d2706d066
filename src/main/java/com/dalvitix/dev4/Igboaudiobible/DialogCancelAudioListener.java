/*
 * When its dialog is cancelled, clears the Audio29072 screen's showingTrackInfo flag so track info
 * no longer counts as shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelAudioListener
  implements DialogInterface.OnCancelListener
{
	final Audio29072 audio;

	DialogCancelAudioListener(Audio29072 audioRef) {
	  this.audio = audioRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
