/*
 * Runnable that scrolls the given ScrollView to x = 0 and y = trackInfoScrollY. It reads the
 * activity's value when it runs, not when it is constructed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {
	ScrollToPositionTask3(Audio29074 audio2, ScrollView paramScrollView) {
		activity = audio2;
		scrollView = paramScrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	final Audio29074 activity;
	final ScrollView scrollView;
}
