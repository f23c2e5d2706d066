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

				final int milliseconds = activity.audioService.getCurrentPosition();
				// A value of -1 means there is no position, and the label then reads 0:00.
				if (milliseconds != -1) {

					activity.seekBar.setProgress(milliseconds);
					activity.updateElapsedTime(Audio29068.getTimeStringFromMilliseconds(milliseconds));

				} else {

					activity.seekBar.setProgress(milliseconds);
					activity.updateElapsedTime("0:00");

				}

				if (activity.audioService.isPlaying()) {

					// Reschedules itself every second only while playing, so a pause ends the
					// loop.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);

				}

			} else {

				Audio29068.updatePlaybackControls();

			}

		}

	}

}
