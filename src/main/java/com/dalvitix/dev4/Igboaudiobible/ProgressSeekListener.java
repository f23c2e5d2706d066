/*
 * Seeks the Audio29048 playback service as the user drags the seek bar and updates the
 * elapsed-time label to match.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

/** Seeks playback when the user moves the seek bar. */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio29048 audio;

    ProgressSeekListener(Audio29048 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int pos, boolean fromTouch) {
        // Changes made from code, such as the progress task's setProgress calls, are ignored, so
        // they never trigger a seek.
        if (fromTouch && audio.service != null) {
            if (audio.canSeek()) {
                audio.service.seekTo(pos);
            }
            // The label follows the thumb even when canSeek refuses the seek.
            audio.setElapsedText(audio.formatTime(pos));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {}
}
