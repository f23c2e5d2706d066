package com.dalvitix.dev4.Igboaudiobible;

/**
 * Periodically sets the seek bar and the elapsed time of Audio29057 (a copy of
 * ProgressUpdateRunnable3 for this screen).
 */
final class Audio29057ProgressUpdater implements Runnable {
    final Audio29057 playerAct;

    Audio29057ProgressUpdater(Audio29057 playerAct) {
        this.playerAct = playerAct;
    }

    @Override
    public void run() {
        if (playerAct.audioService != null && playerAct.seekBar != null) {
            // A position of -1 resets the time text.
            final int newPosition = playerAct.audioService.getPosition();
            playerAct.seekBar.setProgress(newPosition);
            playerAct.setTimeCurrent(newPosition != -1 ? TimeFormatter.format(newPosition) : "0:00");
            // Reschedules itself every 1000 ms only while playing.
            if (playerAct.audioService.isPlaying()) {
                playerAct.seekBar.postDelayed(playerAct.progressUpdater, 1000L);
            }
        }
    }
}
