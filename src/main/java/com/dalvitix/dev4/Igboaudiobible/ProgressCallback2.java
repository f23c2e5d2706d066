package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * Toggles the time view's visibility on each run, using blinkVisible as the flip flag. It does
 * nothing while the view is null.
 */
final class ProgressCallback2 implements Runnable {
	final Audio29056 audio;

	ProgressCallback2(Audio29056 audio1) {
		audio = audio1;
	}

	@Override
	public final void run() {
		if(audio.timeCurrentView != null)
		{
			if(audio.blinkVisible)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
