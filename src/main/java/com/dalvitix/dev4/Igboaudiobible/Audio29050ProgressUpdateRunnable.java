/*
 * Updates the seek bar and time label from the service's position, and reposts itself every 1000
 * ms while the service is playing. The loop ends on the first run after playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29050ProgressUpdateRunnable implements Runnable {
  Audio29050ProgressUpdateRunnable(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void run() {
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
        final int position = audio.audioService.getPosition();

        // A position of -1 is still passed to the seek bar, but the label shows 0:00.
        if (position != -1) {
          audio.seekBar.setProgress(position);
          audio.setCurrentTime(TimeFormatter.format(position));
        } else {
          audio.seekBar.setProgress(position);
          audio.setCurrentTime("0:00");
        }

        if (audio.audioService.isPlaying()) audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
      } else {
        // With no seek bar, it only refreshes playback state and does not repost itself.
        Audio29050.refreshPlaybackState();
      }
    }
  }

  final Audio29050 audio;
}
