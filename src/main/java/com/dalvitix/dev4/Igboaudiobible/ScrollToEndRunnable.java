/*
 * Runnable that scrolls a ScrollView to x 0 and the activity's trackInfoScrollY, which is read
 * when it runs and not when it is built.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
	ScrollToEndRunnable(Audio29075 audio2, ScrollView paramScrollView) {
		activity = audio2;
		scrollView = paramScrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

	final Audio29075 activity;
	final ScrollView scrollView;
}
