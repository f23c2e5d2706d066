/*
 * Shows or hides the Audio29049 loading view on each run; blinkVisible holds the state to apply
 * next, so repeated posts make the view blink.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/** Toggles the visibility of the loading indicator on each run. */
final class Audio29049BlinkTask implements Runnable {
    final Audio29049 audio;

    Audio29049BlinkTask(Audio29049 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.loadingView != null) {
            if (audio.blinkVisible) {
                audio.loadingView.setVisibility(View.VISIBLE);
            } else {
                audio.loadingView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the update makes the next run do the opposite; with no view, nothing
            // changes.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
