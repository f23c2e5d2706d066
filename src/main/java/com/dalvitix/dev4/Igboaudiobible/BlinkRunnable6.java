package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * One blink step for the current-time view: shows or hides it, then flips blinkVisible. It does not
 * reschedule itself.
 */
final class BlinkRunnable6 implements Runnable {
	BlinkRunnable6(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		// With no view, the flag is left unchanged.
		if (activity.timeCurrent != null) {
			if (activity.blinkVisible) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// Toggle so the next run shows the opposite state
			activity.blinkVisible = !activity.blinkVisible;
		}
	}

	final Audio29074 activity;
}
