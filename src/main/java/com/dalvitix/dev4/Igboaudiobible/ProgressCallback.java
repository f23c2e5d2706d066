package com.dalvitix.dev4.Igboaudiobible;

/**
 * Each run toggles the time view between visible and invisible, and does nothing while it is null.
 */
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
				audio.currentTimeView.setVisibility(0);
			else
				audio.currentTimeView.setVisibility(4);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
