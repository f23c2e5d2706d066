/*
 * Each run applies blinkVisible to the current-time label and then flips the flag, so repeated
 * runs make the label blink. With no label, neither the view nor the flag changes.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Audio29064 audio;

    VisibilityToggleRunnable(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrent != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
