/*
 * Turns the user's drags on the seek bar into seeks on the player service and keeps the
 * current-time label in step. Progress changes made by code are ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio29064 audio;

    SeekBarProgressListener(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // When isPlayingPlaylist is false the service is not asked to seek, but the label
            // still follows the thumb.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            Audio29064.setTimeCurrent(this.audio, Audio29064.formatTime(progress));
        }
    }
}
