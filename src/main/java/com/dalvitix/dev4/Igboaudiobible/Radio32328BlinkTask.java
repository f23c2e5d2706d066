/*
 * Each run sets the current-time view of a Radio32328 screen from blinkVisible and then inverts
 * that flag, so repeated runs make the view blink.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class Radio32328BlinkTask
  implements Runnable
{
	final Radio32328 audio;

	Radio32328BlinkTask(Radio32328 audioRef) {
		this.audio = audioRef;
	}

  @Override
  public final void run() {
	if(audio.currentTimeView != null) {
	  int visibility;

		if(audio.blinkVisible)
			visibility = View.VISIBLE;
		else
			visibility = View.INVISIBLE;

	  audio.currentTimeView.setVisibility(visibility);
	  audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
