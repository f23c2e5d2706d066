/*
 * Copies the player service's position into the seek bar and time label, then posts
 * progressUpdater again one second later while the service is playing.
 */
package com.dalvitix.dev4.Igboaudiobible;

/**
 * Runnable class for periodically setting the progress of the progress bar.
 */
final class ProgressUpdateRunnable3 implements Runnable {
    final Audio29058 playerAct;
    
    ProgressUpdateRunnable3(Audio29058 playerAct) {
        this.playerAct = playerAct;
    }

    @Override
    public void run() {
        if (playerAct.audioService != null) {
            if (playerAct.seekBar != null) {
                final int newPosition = playerAct.audioService.getPosition();
                // A position of -1 resets the time text.
                if (newPosition != -1) {
                    playerAct.seekBar.setProgress(newPosition);
                    playerAct
                            .setProgressTimeText(playerAct.formatProgressTime(newPosition));
                } else {
                    // The bar still receives -1 here; only the label is fixed to 0:00 instead of
                    // formatting the value.
                    playerAct.seekBar.setProgress(newPosition);
                    playerAct.setProgressTimeText("0" + ':' + "00");
                }
                // Because it reposts only while playing, the loop stops by itself once playback
                // pauses or stops, and restarting it needs a new post.
                if (playerAct.audioService.isPlaying()) {
                    playerAct.seekBar.postDelayed(playerAct.progressUpdater,
                            1000L);
                }
            } else {
                // Without a seek bar nothing is reposted; syncSeekControls is called to set the
                // controls up instead.
                playerAct.syncSeekControls();
            }
        }
    }
}
