package com.dalvitix.dev4.Igboaudiobible;

/**
 * Moves the seek bar and time label to the service's playback position.
 */
final class ProgressUpdaterAlt implements Runnable {
	ProgressUpdaterAlt(Audio29075 audio) {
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
					Audio29075.setCurrentTime(activity, Audio29075.formatTime(i));
				}
				else {
					activity.seekBar.setProgress(i);
					Audio29075.setCurrentTime(activity, "0:00");
				}
				// Keep updating once a second while playing
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			} else {
				// Without a seek bar, no update is posted.
			}
	}

	final Audio29075 activity;
}
