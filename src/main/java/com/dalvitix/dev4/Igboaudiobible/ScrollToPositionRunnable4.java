/*
 * When run, scrolls the given scroll view to the activity's saved trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio29076 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio29076 a, ScrollView sv) {
        audio = a;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
