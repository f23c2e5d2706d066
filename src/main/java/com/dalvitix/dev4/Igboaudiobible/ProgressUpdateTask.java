/*
 * Runnable that copies the service's playback position into the seek bar and time label, then
 * reposts the activity's progressRunnable after 1000 ms while the service is playing. The updates
 * stop once playback stops.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateTask
  implements Runnable
{
  final Audio29063 audio;

  ProgressUpdateTask(Audio29063 audio29063)
  {
    this.audio = audio29063;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int i = this.audio.audioService.getPosition();
        // A position of -1 shows 0:00 instead of a formatted time.
        if (i != -1)
        {
          this.audio.seekBar.setProgress(i);
          Audio29063.setCurrentTime(this.audio, Audio29063.formatTime(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          Audio29063.setCurrentTime(this.audio, "0:00");
        }
        // With no repost, the updates stop until something posts the runnable again.
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
      }
      else
      {
        // With no seek bar nothing is updated and no repost happens.
      }
    }
  }
}
