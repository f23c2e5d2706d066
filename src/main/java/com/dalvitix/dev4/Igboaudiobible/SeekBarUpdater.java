/*
 * Copies the service position into the seek bar and time text, then reposts audio.seekUpdater
 * after 1000 ms while the service plays; once it stops playing, the chain ends.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class SeekBarUpdater implements Runnable {
	final Audio29055 audio;

	SeekBarUpdater(Audio29055 audio1) {
		audio = audio1;
	}

	@Override
	public final void run() {
		if(audio.audioService != null) {
			if(audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// A position of -1 is still written to the bar, but the text shows 0:00.
				if(position != -1) {
					audio.seekBar.setProgress(position);
					Audio29055.setCurrentTime(audio, TimeFormatter.format(position));
				} else
				{
					audio.seekBar.setProgress(position);
					Audio29055.setCurrentTime(audio, "0:00");
				}
				if(audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
				}
			} else
			{
				Audio29055 audio1 = audio;
			}
		}
	}
}
