/*
 * Sets a Radio32328 screen's seek bar and time text from the audio service position. While the
 * service plays, it reposts the screen's seekBarUpdater a second later.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Radio32328ProgressUpdater
  implements Runnable
{
	final Radio32328 audio;

	Radio32328ProgressUpdater(Radio32328 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void run() {
		if(audio.audioService != null)
			if(audio.seekBar != null)
			{
				int position = audio.audioService.getPosition();
				// A position of -1 reaches the seek bar as it is, while the text falls back to
				// 0:00.
				if(position != -1)
				{
					audio.seekBar.setProgress(position);
					String timeCurrentText = TimeFormatter.format(position);
					audio.setTimeText(timeCurrentText);
				} else
				{
					audio.seekBar.setProgress(position);
					audio.setTimeText("0:00");
				}
				if(audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.seekBarUpdater, 1000L);
			}
	}
}
