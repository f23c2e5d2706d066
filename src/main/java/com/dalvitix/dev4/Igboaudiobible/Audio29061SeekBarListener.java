/*
 * Seek bar listener that acts only on user drags. It seeks the playback service when this
 * activity's playlist is playing, and it updates the time label either way.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class Audio29061SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio29061 audio;

  Audio29061SeekBarListener(Audio29061 audio29061)
  {
    this.audio = audio29061;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int paramInt, boolean paramBoolean)
  {
    // Calls to setProgress from code pass fromUser false and are ignored here, so position updates
    // do not feed back into seeks.
    if ((paramBoolean) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingPlaylist()) {
        this.audio.audioService.seekTo(paramInt);
      }
      // The label follows the drag even when no seek is sent because another playlist is active.
      Audio29061.setCurrentTime(this.audio, Audio29061.formatTime(paramInt));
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
