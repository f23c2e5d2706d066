/*
 * When its dialog is cancelled while a track-info loader exists, it stops that loader with
 * interruption, calls refreshTrackInfo and clearTrackInfo on the screen, then removes dialog 3.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelCancelTrackListener
  implements DialogInterface.OnCancelListener
{
	final Audio29072 audio;

	DialogCancelCancelTrackListener(Audio29072 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no loader the cancel does nothing.
		if(audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			Audio29072.refreshTrackInfo(audio);
			Audio29072.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}
}
