/*
 * Each run shows or hides the current-time view according to the shared blinkVisible flag, then
 * flips the flag, so repeated runs make the label blink.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {

	final Audio29067 audio;
	
	BlinkVisibilityRunnable(Audio29067 audio) {
		this.audio = audio; 
	}
	
	 public void run() { 
		         // A null view also skips the flip, so the flag stays where it was.
		         if (audio.currentTimeView != null) { 
			      if (audio.blinkVisible) { 
				                 audio.currentTimeView.setVisibility(View.VISIBLE); 
			           } else { 
				                 audio.currentTimeView.setVisibility(View.INVISIBLE); 
			           } 
			          audio.blinkVisible = !audio.blinkVisible; 
			     } 
	 } 
}
