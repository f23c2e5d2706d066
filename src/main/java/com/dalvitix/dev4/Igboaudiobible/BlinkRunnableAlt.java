/*
 * Toggles Audio29052's current-time view between visible and invisible on each run, giving a blink
 * when it is posted repeatedly.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Audio29052 activity;

    BlinkRunnableAlt(Audio29052 audio29052) {
        activity = audio29052;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // The flag is applied first and then inverted, so consecutive runs alternate. If the
            // view is null, nothing changes.
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
