package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * Runnable for the media control button blinking. Toggles the visibility of the play button;
 * the animation works by switching it from visible to invisible on each run.
 *
 */
final class BlinkRunnable3 implements Runnable {
    final Audio29058 activity;
    
    /* package */ BlinkRunnable3(Audio29058 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a button nothing changes, not even the flag. Each run flips visibility once and
        // doesn't reschedule itself, so the blink rate is set by whoever posts it.
        if (activity.playButton != null) {
            if (activity.blinkVisible) {
                activity.playButton.setVisibility(View.VISIBLE);
            } else {
                activity.playButton.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
