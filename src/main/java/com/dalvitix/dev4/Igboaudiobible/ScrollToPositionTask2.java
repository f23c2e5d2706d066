/*
 * Scrolls the given ScrollView to the Audio29072 screen's trackInfoScrollY offset, read when the
 * task runs rather than when it was built.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask2
  implements Runnable
{
	final ScrollView scroll;
	final Audio29072 audio;

	ScrollToPositionTask2(Audio29072 audioRef, ScrollView scroll) {
		this.audio = audioRef;
		this.scroll = scroll;
	}

	@Override
	public final void run() {
		scroll.scrollTo(0, audio.trackInfoScrollY);
	}
}
