/*
 * When run, scrolls the given ScrollView back to Audio29056's stored trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class Audio29056TrackInfoScrollRunnable implements Runnable {
	final Audio29056 audio;

	Audio29056TrackInfoScrollRunnable(Audio29056 audio1, ScrollView scrollView) {
		audio = audio1;
		view = scrollView;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}

	final ScrollView view;
}
