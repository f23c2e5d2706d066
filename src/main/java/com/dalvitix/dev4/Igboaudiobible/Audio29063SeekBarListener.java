/*
 * Seek bar listener for user drags only. It seeks the playback service when this activity's
 * playlist is the one playing, and it updates the time label in either case.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class Audio29063SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio29063 audio;

  Audio29063SeekBarListener(Audio29063 audio29063)
  {
    this.audio = audio29063;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int paramInt, boolean paramBoolean)
  {
    // Progress set from code arrives with fromUser false and is ignored, so programmatic updates
    // cannot trigger seeks.
    if ((paramBoolean) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingPlaylist()) {
        this.audio.audioService.seekTo(paramInt);
      }
      // The label tracks the drag even when no seek is sent.
      Audio29063.setCurrentTime(this.audio, Audio29063.formatTime(paramInt));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
