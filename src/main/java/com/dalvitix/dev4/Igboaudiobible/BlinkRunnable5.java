/*
 * Each run shows or hides the current-time label, then flips blinkVisible so the next run does the
 * opposite.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
		
		BlinkRunnable5(Audio29069 f) {
			super();
			audio = f;
		}
		
		final Audio29069 audio;
				
		@Override
		public void run() {
			
			// With a null view the flag is left unchanged.
			if (audio.currentTimeView != null) {
				
				if (audio.blinkVisible) {
					audio.currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					audio.currentTimeView.setVisibility(View.INVISIBLE);
				}
				
				audio.blinkVisible = !audio.blinkVisible;
				
			}			
						
		}
		
	}
