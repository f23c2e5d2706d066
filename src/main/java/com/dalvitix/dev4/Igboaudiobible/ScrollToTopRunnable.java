package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog's scroll view to the y position saved in the activity.
 *
 */
final class ScrollToTopRunnable implements Runnable {
    final Audio29059 activity;
	final ScrollView scrollView;

	/* package */ ScrollToTopRunnable(Audio29059 activity, ScrollView scrollView) {
	    this.activity = activity;
		this.scrollView = scrollView;
	}
	
	/**
	 * Restores the saved vertical offset; x is always reset to 0.
	 */
	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
