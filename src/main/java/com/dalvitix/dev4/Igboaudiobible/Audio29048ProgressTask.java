/*
 * Copies the playback position from the service to the Audio29048 seek bar and elapsed-time label.
 * It then reposts itself one second later while the service reports playing, so one post starts a
 * once-per-second loop that ends when playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

/** Updates the seek bar progress and reschedules itself while playing. */
final class Audio29048ProgressTask implements Runnable {
    final Audio29048 audio;

    Audio29048ProgressTask(Audio29048 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.service != null) {
            if (audio.progressBar != null) {
                int position = audio.service.getPosition();
                // A position of -1 still goes to the bar as is, but the label shows 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    audio.progressBar.setProgress(position);
                    audio.setElapsedText(audio.formatTime(position));
                } else {
                    audio.progressBar.setProgress(position);
                    audio.setElapsedText("0:00");
                }
                if (audio.service.isPlaying()) {
                    audio.progressBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // Without a bar the controls are refreshed instead, and the task does not repost.
                audio.refreshControls();
            }
        }
    }
}
