/*
 * Each run toggles the current-time view between visible and invisible, then flips blinkVisible so
 * the next run does the opposite; a null view means no change.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkRunnable4
implements Runnable {

	final Audio29068 activity;

	BlinkRunnable4(final Audio29068 audio) {

		activity = audio;

	}

	@Override
	public void run() {

		if (activity.currentTimeView != null) {

			if (activity.blinkVisible) {

				activity.currentTimeView.setVisibility(View.VISIBLE);

			} else {

				activity.currentTimeView.setVisibility(View.INVISIBLE);

			}

			activity.blinkVisible = activity.blinkVisible ? false : true;

		}

		return;

	}

}
