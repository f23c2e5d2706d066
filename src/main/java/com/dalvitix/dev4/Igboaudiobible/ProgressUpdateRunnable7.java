/*
 * Copies the playback position into the Audio29069 seek bar and time label, and reposts
 * seekUpdater one second later while the service is playing.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateRunnable7 implements Runnable {
		
		ProgressUpdateRunnable7(Audio29069 f) {
			super();
			audio = f;
		}
		
		final Audio29069 audio;
				
		@Override
		public void run() {
			
			if (audio.audioService != null) {
				
				if (audio.seekBar != null) {
										
					int progress = audio.audioService.getPosition();
					
					// A position of -1 is shown as "0:00" instead of being formatted.
					if (progress != -1) {
						audio.seekBar.setProgress(progress);
						audio.setCurrentTimeText(Audio29069.getTimeString(progress));
					}
					else {
						audio.seekBar.setProgress(progress);
						audio.setCurrentTimeText("0:00");
					}
					
					// Once isPlaying is false nothing is reposted, so the updates stop.
					if (audio.audioService.isPlaying()) {
						audio.seekBar.postDelayed(audio.seekUpdater, 1000);
					}
					
				}
				else {
					Audio29069.isDebugButtonState();
				}
				
			}
			
		}
		
	}
