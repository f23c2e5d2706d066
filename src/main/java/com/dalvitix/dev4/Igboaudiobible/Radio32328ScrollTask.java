/*
 * When run, scrolls the given ScrollView to the Radio32328 screen's saved trackInfoScrollY,
 * keeping x at 0.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class Radio32328ScrollTask
  implements Runnable
{

	Radio32328ScrollTask(Radio32328 radio32328, ScrollView scrollview) {
	  this.audio = radio32328;
	  this.scroll = scrollview;
	}

	@Override
	public final void run() {
		scroll.scrollTo(0, audio.trackInfoScrollY);
	}

	final ScrollView scroll;
	final Radio32328 audio;
}
