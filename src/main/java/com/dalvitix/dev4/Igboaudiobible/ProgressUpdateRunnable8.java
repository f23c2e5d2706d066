/*
 * Sets the seek bar and current-time text from the player position, and while the service is
 * playing posts the activity's seekUpdater on the seek bar to run one second later. It does
 * nothing without a service or seek bar.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateRunnable8 implements Runnable {
    final Audio29077 audio;

    ProgressUpdateRunnable8(Audio29077 a) {
        audio = a;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int timeOffset = audio.audioService.getPosition();
                
                // A position of -1 still goes to the seek bar as is, but the text shows 0:00
                // instead of a formatted time.
                if (timeOffset != -1) {
                    audio.seekBar.setProgress(timeOffset);
                    audio.setCurrentTime(TimeFormatter.format(timeOffset));
                } else {
                    audio.seekBar.setProgress(timeOffset);
                    audio.setCurrentTime("0:00");
                }
                
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            } else {
                // Without a seek bar, no update is posted.
            }
        }
    }
}
