/*
 * Updates an Audio29076 screen's seek bar and time text from the audio service position, repeating
 * once a second while it plays.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressRunnable2 implements Runnable {
    final Audio29076 audio;

    ProgressRunnable2(Audio29076 a) {
        audio = a;
    }

    @Override
    public final void run() {
        if (audio.audioService != null && audio.seekBar != null) {
            int timeOffset = audio.audioService.getPosition();
            
            // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of a
            // formatted time.
            if (timeOffset != -1) {
                audio.seekBar.setProgress(timeOffset);
                audio.setCurrentTime(TimeFormatter.format(timeOffset));
            } else {
                audio.seekBar.setProgress(timeOffset);
                audio.setCurrentTime("0:00");
            }
            
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            }
        }
    }
}
