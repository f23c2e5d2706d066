/*
 * Each run toggles the current-time view between visible and hidden by flipping the shared
 * blinkVisible flag, and does nothing while that view is null.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkTask
  implements Runnable
{
	final Audio29073 audio;

	BlinkTask(Audio29073 audioRef) {
		this.audio = audioRef;
	}

  @Override
  public final void run() {
	if(audio.timeCurrent != null) {
	  int visibility;

		// A true flag shows the view on this run; the flag is then inverted so the next run hides
		// it.
		if(audio.blinkVisible)
			visibility = View.VISIBLE;
		else
			visibility = View.INVISIBLE;

	  audio.timeCurrent.setVisibility(visibility);
	  audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
