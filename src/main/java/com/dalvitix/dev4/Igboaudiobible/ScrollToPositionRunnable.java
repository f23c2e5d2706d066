/*
 * When run, scrolls the given ScrollView to x 0 and the activity's scrollY. scrollY is read at run
 * time, not at construction.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio29064 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio29064 audio, ScrollView sv) {
        this.audio = audio;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.scrollY);
    }
}
