package com.dalvitix.dev4.Igboaudiobible;

/**
 * Moves the seek bar and time label to the service's playback position.
 */
final class ProgressUpdater implements Runnable {
	ProgressUpdater(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		// With no service, nothing happens and no further update is posted.
		if (activity.audioService != null)
			if (activity.seekBar != null) {
				int i = activity.audioService.getPosition();
				// -1 means no position is known; the label then shows "0:00".
				if (i != -1) {
					activity.seekBar.setProgress(i);
					Audio29074.showCurrentTime(activity, Audio29074.formatTime(i));
				} else {
					activity.seekBar.setProgress(i);
					Audio29074.showCurrentTime(activity, "0:00");
				}
				// Keep updating once a second while playing
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
			} else {
				// Without a seek bar, no update is posted.
			}
	}

	final Audio29074 activity;
}
