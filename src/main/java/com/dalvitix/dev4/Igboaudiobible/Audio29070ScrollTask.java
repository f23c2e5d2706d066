/*
 * Scrolls the given ScrollView back to the saved trackInfoScrollY offset, with x fixed at 0, when
 * the task is run.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class Audio29070ScrollTask implements Runnable {

	private final Audio29070 audio;
	private final ScrollView scrollView;

	Audio29070ScrollTask(Audio29070 parent, ScrollView sv) {
		audio=parent;
		scrollView=sv;
	}

    @Override
    public void run () {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
};
