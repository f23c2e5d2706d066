/*
 * Seek bar listener for Audio29054 that acts only on user changes while the audio service is
 * bound: it seeks the service if this screen's playlist is the one playing, and shows the new
 * position as formatted time.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class AudioActivitySeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio29054 audio;

    AudioActivitySeekBarListener(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Progress set from code arrives with flag false and is ignored, so it never triggers a
        // seek.
        if (flag && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
            {
                audio.audioService.seekTo(i);
            }
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
