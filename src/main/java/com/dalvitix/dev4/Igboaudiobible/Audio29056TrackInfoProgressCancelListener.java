/*
 * Cancels a running Audio29056 track-info load when its dialog is cancelled: if a loader exists,
 * it is cancelled with interruption, the loader and pending item are cleared, and dialog 3 is
 * removed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29056TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

	Audio29056TrackInfoProgressCancelListener(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			Audio29056.clearTrackInfoLoader(audio);
			Audio29056.clearPendingTrackInfoItem(audio);
			audio.removeDialog(3);
		}
	}

	final Audio29056 audio;
}
