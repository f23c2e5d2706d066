/*
 * Toggles the current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the label blink.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio29051 activity;

    BlinkRunnable(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            // blinkVisible holds the state to apply now and is flipped afterwards, so successive
            // runs alternate. Without a view the flag is left unchanged.
            if (activity.blinkVisible)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
