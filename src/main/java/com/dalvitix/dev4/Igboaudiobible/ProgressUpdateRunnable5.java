/*
 * Copies the service's playback position into the seek bar and time label; while the service is
 * playing it posts the screen's progressUpdate runnable again after 1000 ms, so refreshing stops
 * with playback.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateRunnable5 implements Runnable {

	final Audio29067 audio; 
	
	ProgressUpdateRunnable5(Audio29067 audio) {
		this.audio = audio; 
	}
	
	public void run(){
		int progress; 
		if (audio.audioService != null){ 
			if (audio.seekBar != null) {
				progress = audio.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime(TimeFormatter.format(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdate, 1000);
				}
			} else {
			}
		}
	}

}
