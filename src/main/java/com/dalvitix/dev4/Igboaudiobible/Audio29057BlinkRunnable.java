package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * Blinks the elapsed time while paused (a copy of BlinkRunnable3 for this screen): each run
 * switches the time view between visible and invisible.
 */
final class Audio29057BlinkRunnable implements Runnable {
    final Audio29057 activity;

    /* package */ Audio29057BlinkRunnable(Audio29057 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without the view nothing changes, not even the flag.
        if (activity.timeCurrent != null) {
            if (activity.blinkVisible) {
                activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
