package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * One blink step for the current-time view: shows or hides it, then flips blinkVisible. It does
 * not reschedule itself.
 */
final class BlinkRunnableAlt2 implements Runnable {
	BlinkRunnableAlt2(Audio29075 audio) {
		activity = audio;
	}

	@Override
	public final void run() {
		// With no view, the flag is left unchanged.
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Toggle so the next run shows the opposite state
			activity.blinkVisible = !activity.blinkVisible;
		}
	}

	final Audio29075 activity;
}
