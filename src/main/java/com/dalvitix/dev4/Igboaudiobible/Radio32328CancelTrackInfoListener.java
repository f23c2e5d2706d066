/*
 * On dialog cancel, it calls cancel(true) on the Radio32328 screen's pending track-info task,
 * clears the task and its item, and removes dialog 3. With no task it does nothing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Radio32328CancelTrackInfoListener
  implements DialogInterface.OnCancelListener
{

	Radio32328CancelTrackInfoListener(Radio32328 audioRef) {
	  this.audio = audioRef;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}

	final Radio32328 audio;
}
