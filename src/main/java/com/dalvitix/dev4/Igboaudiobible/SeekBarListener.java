/*
 * Seek bar listener for Audio29052 that acts only on changes made by the user while an audio
 * service is set.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio29052 activity;

  SeekBarListener(Audio29052 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.activity.audioService != null))
    {
      // The service seeks only while it is playing this activity's playlist, but the time label
      // follows the drag either way.
      if (this.activity.isPlayingThisPlaylist())
        this.activity.audioService.seekTo(progress);
      this.activity.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  /**
   * Touch start and stop need no handling because seeking happens on each progress change.
   */
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
