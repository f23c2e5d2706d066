/*
 * Blinks the current-time view: each run shows it when blinkVisible is true, hides it otherwise,
 * then flips the flag, so successive runs alternate.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class ProgressCallback implements Runnable {
	final Audio29055 audio;

	ProgressCallback(Audio29055 audio1) {
		audio = audio1;
	}

	@Override
	public final void run() {
		if(audio.currentTimeView != null)
		{
			if(audio.blinkVisible)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
