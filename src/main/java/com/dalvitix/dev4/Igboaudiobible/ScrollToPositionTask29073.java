/*
 * Scrolls the given ScrollView vertically to the Audio29073 screen's saved trackInfoScrollY, read
 * at run time, keeping x at 0.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionTask29073
  implements Runnable
{

	ScrollToPositionTask29073(Audio29073 audio29073, ScrollView scrollview) {
	  this.audio = audio29073;
	  this.scroll = scrollview;
	}

	@Override
	public final void run() {
		scroll.scrollTo(0, audio.trackInfoScrollY);
	}

	final ScrollView scroll;
	final Audio29073 audio;
}
