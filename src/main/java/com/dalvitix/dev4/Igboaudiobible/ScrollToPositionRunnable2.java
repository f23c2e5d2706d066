/*
 * Restores the track-info scroll view to the saved vertical offset trackInfoScrollY, with the
 * horizontal offset kept at zero.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	
	final Audio29066 audio; 
	final ScrollView scrollView;
	
	ScrollToPositionRunnable2(Audio29066 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public void run(){
		scrollView.scrollTo(0, audio.trackInfoScrollY);		
	}

}
