/*
 * Copies the playback position from audioService to the Audio29049 seek bar and current-time
 * label. It then reposts itself one second later while the service reports playing, so one post
 * starts a once-per-second loop that ends when playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

/** Updates the seek bar progress and reschedules itself while playing. */
final class Audio29049ProgressTask implements Runnable {
    final Audio29049 audio;

    Audio29049ProgressTask(Audio29049 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.progressBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the bar as is, but the label shows 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    audio.progressBar.setProgress(position);
                    audio.setCurrentTime(audio.formatTime(position));
                } else {
                    audio.progressBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // Without a bar the controls are refreshed instead, and the task does not repost.
                audio.refreshControls();
            }
        }
    }
}
