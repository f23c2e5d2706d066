/*
 * On dialog cancel, sets the Audio29073 screen's showingTrackInfo flag to false, so track info no
 * longer counts as shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener29073
  implements DialogInterface.OnCancelListener
{
	final Audio29073 audio;

	DialogCancelListener29073(Audio29073 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
