/*
 * Any click on its dialog clears the Audio29073 screen's showingTrackInfo flag; the which argument
 * is not used.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogOkListener29073
  implements DialogInterface.OnClickListener
{
	final Audio29073 audio;

	DialogOkListener29073(Audio29073 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
