/*
 * Each run shows or hides the activity's current-time view according to the shared blinkVisible
 * flag and then flips that flag, so repeated runs alternate the view between visible and
 * invisible; nothing happens while the view is null.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
    final Audio29077 audio;

    BlinkRunnable7(Audio29077 a) {
        audio = a;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
