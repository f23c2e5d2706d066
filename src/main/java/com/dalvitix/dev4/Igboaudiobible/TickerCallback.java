/*
 * Runnable that flips the current-time view between visible and invisible on each run, which makes
 * it blink. blinkVisible holds the state for the next run.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class TickerCallback implements Runnable {
    final Audio29076 audio;

    TickerCallback(Audio29076 a) {
        audio = a;
    }

    @Override
    public final void run() {
        // With no view, the flag is left unchanged.
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
