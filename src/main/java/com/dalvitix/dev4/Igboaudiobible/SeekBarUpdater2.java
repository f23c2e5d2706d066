/*
 * Copies the service position into the seek bar and time text, then reposts audio.progressRunnable
 * after 1000 ms while the service plays; once it stops playing, the chain ends.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class SeekBarUpdater2 implements Runnable {
	final Audio29056 audio;

	SeekBarUpdater2(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void run() {
		if(audio.audioService != null) {
			if(audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// A position of -1 is still written to the bar, but the text shows 0:00 instead of
				// a formatted time.
				if(position != -1) {
					audio.seekBar.setProgress(position);
					Audio29056.setCurrentTimeTextOf(audio, Audio29056.formatTime(position));
				} else
				{
					audio.seekBar.setProgress(position);
					Audio29056.setCurrentTimeTextOf(audio, "0:00");
				}
				if(audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
				}
			} else
			{
				Audio29056 audio1 = audio;
				Audio29056.isPositionLoggingEnabled();
			}
		}
	}
}
