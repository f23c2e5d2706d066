/*
 * Scrolls the given ScrollView to trackInfoScrollY, reading that value when run rather than when
 * constructed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
implements Runnable {

	final Audio29067 activity;
	final ScrollView scrollView;

	ScrollToPositionRunnable3(final Audio29067 audio, final ScrollView scrollView) {

		activity = audio;
		this.scrollView = scrollView;

	}

	@Override
	public void run() {

		scrollView.scrollTo(0, activity.trackInfoScrollY);

		return;

	}

}
