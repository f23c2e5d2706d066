/*
 * If a track-info load task exists when the dialog is cancelled, it cancels that task with
 * interruption, runs the screen's refreshTrackInfo and clearTrackInfo helpers, and removes dialog
 * 3.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelCancelTrackListener29073
  implements DialogInterface.OnCancelListener
{

	DialogCancelCancelTrackListener29073(Audio29073 audioRef) {
	  this.audio = audioRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task there is nothing to stop, and dialog 3 is left as is.
		if(audio.trackInfoLoadTask != null) {
			audio.trackInfoLoadTask.cancel(true);
			Audio29073.refreshTrackInfo(audio);
			Audio29073.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}

	final Audio29073 audio;
}
