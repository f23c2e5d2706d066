/*
 * Scrolls the given ScrollView to Audio29068's trackInfoScrollY, read when the runnable runs.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToSavedPosition implements Runnable {
	
	ScrollToSavedPosition(Audio29068 f, ScrollView g) {
		super();
		audio = f;
		scrollView = g;
	}
	
	final Audio29068 audio;
	final ScrollView scrollView;

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);		
	}
	
}
