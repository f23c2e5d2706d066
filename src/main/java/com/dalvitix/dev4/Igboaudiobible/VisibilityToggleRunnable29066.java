/*
 * Blinks the Audio29066 current-time label: each run shows it if blinkVisible is true, hides it
 * otherwise, then inverts the flag.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class VisibilityToggleRunnable29066 implements Runnable {
    final Audio29066 audio;

    VisibilityToggleRunnable29066(Audio29066 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a null view freezes the blink phase.
            // For example, a true flag shows the label and leaves false for the next run.
            Audio29066 audio29066 = this.audio;
            boolean z = !this.audio.blinkVisible;
            audio29066.blinkVisible = z;
        }
    }
}
