/*
 * Runnable that moves the Audio29053 seek bar and current-time label to the service's playback
 * position, then posts the activity's positionUpdater again after 1000 ms while playing.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressTicker2
  implements Runnable
{
  final Audio29053 activity;

  ProgressTicker2(Audio29053 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Without a service or seek bar nothing is updated and nothing is posted, so the tick chain
    // ends.
    if (this.activity.audioService != null)
    {
      if (this.activity.seekBar != null)
      {
        int position = this.activity.audioService.getPosition();
        // A position of -1 still goes to setProgress, but the label shows 0:00 instead of a
        // formatted time.
        if (position != -1)
        {
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeCurrent(TimeFormatter.format(position));
        }
        else
        {
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeCurrent("0:00");
        }
        // Keep ticking once a second while playback runs
        if (this.activity.audioService.isPlaying())
          this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
      }
      else
      {
      }
    }
  }
}
