/*
 * Copies the service's playback position into the seek bar and current-time label, then reposts
 * progressRunnable one second later while the service is playing. The loop therefore ends by
 * itself once playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateRunnable implements Runnable {
    final Audio29051 activity;

    ProgressUpdateRunnable(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(Audio29051.formatTime(i));
                } else {
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime("0:00");
                }
                // It reposts activity.progressRunnable rather than this object, so the loop
                // continues only if that field refers to this runnable.
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            } else {
            }
        }
    }
}
