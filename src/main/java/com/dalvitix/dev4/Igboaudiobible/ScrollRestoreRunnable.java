/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY, with the horizontal
 * position at zero; the offset is read when the runnable runs, not when it is built.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
    final Audio29051 activity;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Audio29051 audio29051, ScrollView scrollview) {
        activity = audio29051;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
