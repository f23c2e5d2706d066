/*
 * Sets an Audio29059 screen's seek bar and current-time text from the audio service's position. It
 * then reposts itself a second later on the seek bar, but only while the service is still playing.
 */
package com.dalvitix.dev4.Igboaudiobible;

/**
 * Runnable class for periodically setting the progress of the progress bar.
 */
final class PositionRunnable implements Runnable {
    final Audio29059 playerAct;
    
    PositionRunnable(Audio29059 playerAct) {
        this.playerAct = playerAct;
    }

    @Override
    public void run() {
        // Until both the service and the seek bar exist, a run changes nothing and schedules no
        // further run.
        if (playerAct.audioService != null) {
            if (playerAct.seekBar != null) {
                final int newPosition = playerAct.audioService.getPosition();
                // A position of -1 resets the time text.
                if (newPosition != -1) {
                    playerAct.seekBar.setProgress(newPosition);
                    playerAct.setCurrentTime(TimeFormatter.format(newPosition));
                } else {
                    playerAct.seekBar.setProgress(newPosition);
                    playerAct.setCurrentTime("0" + ':' + "00");
                }
                if (playerAct.audioService.isPlaying()) {
                    // Posts the runnable held in playerAct.positionRunnable, so the loop carries
                    // on through that field.
                    playerAct.seekBar.postDelayed(playerAct.positionRunnable,
                            1000L);
                }
            }
        }
    }
}
