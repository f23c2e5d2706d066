/*
 * Removes the progress dialog (3) and shows a long toast saying the track info could not be
 * obtained.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class Audio29072UnableToastTask implements Runnable {
	
	private final Audio29072 audio;
	
	Audio29072UnableToastTask(Audio29072 parent) {
		audio=parent;
	}

    @Override
    public void run() {
       audio.removeDialog(3);
       Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();	
    }
};
