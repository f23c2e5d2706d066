package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * Toggles timeCurrent between visible and hidden on each run. blinkVisible holds the next state
 * and stays unchanged while timeCurrent is null.
 */
final class Audio29070BlinkTask implements Runnable {
	
	private final Audio29070 audio;
	
	Audio29070BlinkTask(Audio29070 parent) {
		audio=parent;
	}

    @Override
    public void run() {
        if ( audio.timeCurrent!=null) {
        	if (audio.blinkVisible==true) {
        		audio.timeCurrent.setVisibility(View.VISIBLE);
        	} else {
        		audio.timeCurrent.setVisibility(View.INVISIBLE);
        	}
    		audio.blinkVisible=(audio.blinkVisible==true)?false:true;
    	}
    }
};
