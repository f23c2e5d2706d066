/*
 * When run, scrolls the given scroll view to the Audio29077 activity's saved trackInfoScrollY,
 * keeping the horizontal offset at zero.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio29077 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio29077 a, ScrollView sv) {
        audio = a;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
