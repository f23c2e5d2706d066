/*
 * Runs one tick of the Audio29066 seek-bar updater. It copies the service's playback position to
 * the seek bar and the current-time label, then reposts seekUpdateRunnable one second later while
 * the service is playing, so the loop stops once playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateRunnable29066 implements Runnable {
    final Audio29066 audio;

    ProgressUpdateRunnable29066(Audio29066 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdateRunnable, 1000);
                }
            } else {
            }
        }
    }
}
