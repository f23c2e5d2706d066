/*
 * Copies the playback service's position into the seek bar and the current-time text. It posts
 * activity.seekUpdater again after 1000 ms only while the service is playing, so updates stop once
 * playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateRunnable6
implements Runnable {

	final Audio29068 activity;

	ProgressUpdateRunnable6(final Audio29068 audio) {

		activity = audio;

	}

	@Override
	public void run() {

		if (activity.audioService != null) {

			if (activity.seekBar != null) {

				final int milliseconds = activity.audioService.getPosition();
				// A position of -1 still goes to setProgress, but the text shows 0:00 instead of a
				// formatted time.
				if (milliseconds != -1) {

					activity.seekBar.setProgress(milliseconds);
					activity.setCurrentTimeText(TimeFormatter.format(milliseconds));

				} else {

					activity.seekBar.setProgress(milliseconds);
					activity.setCurrentTimeText("0:00");

				}

				if (activity.audioService.isPlaying()) {

					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);

				}

			} else {


			}

		}

	}

}
