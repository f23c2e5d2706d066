/*
 * Copies the audio service's playback position into the seek bar and the current-time label. It
 * reposts audio.seekUpdater every second while playback continues.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29072ProgressUpdater implements Runnable {

	private final Audio29072 audio;

	Audio29072ProgressUpdater(Audio29072 parent) {
		audio=parent;
	}

    @Override
    public void run() {
        if (audio.audioService!=null) {
            if (audio.seekBar!=null) {
                int position=audio.audioService.getPosition();
                // A position of -1 means there is no position; the seek bar gets -1, and the label
                // shows "0:00".
                if (position!=-1) {
                    audio.seekBar.setProgress(position);
                    Audio29072.setCurrentTime(audio, Audio29072.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    Audio29072.setCurrentTime(audio, "0:00");
                }
                // It reschedules only while playing, so the one-second loop stops on its own once
                // playback ends.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000);
                }
            } else {
            }
        }

    }
};
