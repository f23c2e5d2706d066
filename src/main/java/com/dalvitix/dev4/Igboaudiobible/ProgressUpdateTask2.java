/*
 * Copies the playback position to the seek bar and time label, then posts audio.seekUpdater after
 * 1000 ms while the service is playing, so the updates stop once playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateTask2
  implements Runnable
{
	final Audio29073 audio;

	ProgressUpdateTask2(Audio29073 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void run() {
		if(audio.audioService != null)
			if(audio.seekBar != null)
			{
				int position = audio.audioService.getPosition();
				// -1 means no position: the bar still gets -1, but the label shows 0:00.
				if(position != -1)
				{
					audio.seekBar.setProgress(position);
					String timeCurrentText = Audio29073.formatTime(position);
					Audio29073.setCurrentTime(audio, timeCurrentText);
				} else
				{
					audio.seekBar.setProgress(position);
					Audio29073.setCurrentTime(audio, "0:00");
				}
				if(audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
			} else
			{
			}
	}
}
