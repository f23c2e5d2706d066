package com.dalvitix.dev4.Igboaudiobible;

final class VisibilityToggleRunnable implements Runnable {
    final Audio29064 audio;

    VisibilityToggleRunnable(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Each run flips the label between visible (0) and invisible (4, which keeps its space),
        // so repeated runs blink it. Nothing happens before the view exists.
        if (this.audio.timeCurrent != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrent.setVisibility(0);
            } else {
                this.audio.timeCurrent.setVisibility(4);
            }
            Audio29064 audio29064 = this.audio;
            boolean z = !this.audio.blinkVisible;
            audio29064.blinkVisible = z;
        }
    }
}
