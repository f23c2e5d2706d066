/*
 * Runnable that copies the audio service's position into the seek bar and the current time text.
 * While playback continues, it reposts itself through the seek bar every 1000 ms. It stops
 * rescheduling once playing ends or when the service or seek bar is missing, so it must be posted
 * again to resume.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ProgressUpdateRunnable2
    implements Runnable
{

    final Audio29054 audio;

    ProgressUpdateRunnable2(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void run()
    {
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int i = audio.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted.
                if (i != -1)
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying())
                {
                    // Reposting audio.progressUpdater means the instance in that field is what
                    // runs next.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                    return;
                }
            } else
            {
                return;
            }
        }
    }
}
