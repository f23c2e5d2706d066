/*
 * Scrolls the given ScrollView to Audio29069's trackInfoScrollY, read when the runnable runs.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollRestoreRunnable2 implements Runnable {
	
	ScrollRestoreRunnable2(Audio29069 f, ScrollView g) {
		super();
		audio = f;
		scrollView = g;
	}
	
	final Audio29069 audio;
	final ScrollView scrollView;

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);		
	}
	
}
