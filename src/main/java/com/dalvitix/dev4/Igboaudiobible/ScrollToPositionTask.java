/*
 * Scrolls the given ScrollView vertically to the screen's scrollPosition, reading the value when
 * the task runs rather than when it is created.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final ScrollView scrollView;
    final Audio29048 audio;

    ScrollToPositionTask(Audio29048 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.scrollPosition);
    }
}
