/*
 * Turns user drags of the seek bar into playback seeks and updates the shown time. Progress
 * changes made by code are ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class Audio29050SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
  Audio29050SeekBarProgressListener(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    // Skips changes set by code, and all changes made before the service is bound.
    if (fromUser && audio.audioService != null) {
      // The time label still updates when no playlist is playing; only the seek is skipped.
      if (audio.isPlayingPlaylist()) audio.audioService.seekTo(progress);
      audio.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {}
  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {}

  final Audio29050 audio;
}
