package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * Toggles currentTimeView between visible and hidden on each run. blinkVisible holds the next
 * state and does not change while the view is null.
 */
final class Audio29072BlinkTask implements Runnable {
	
	private final Audio29072 audio;
	
	Audio29072BlinkTask(Audio29072 parent) {
		audio=parent;
	}

    @Override
    public void run() {
        if ( audio.currentTimeView!=null) {
        	if (audio.blinkVisible==true) {
        		audio.currentTimeView.setVisibility(View.VISIBLE);
        	} else {
        		audio.currentTimeView.setVisibility(View.INVISIBLE);
        	}
    		audio.blinkVisible=(audio.blinkVisible==true)?false:true;
    	}
    }
};
