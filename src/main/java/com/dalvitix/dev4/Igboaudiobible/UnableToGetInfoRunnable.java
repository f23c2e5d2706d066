package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be loaded.
 */
final class UnableToGetInfoRunnable implements Runnable {
	
	UnableToGetInfoRunnable(AudioInfoActivity f) {
		super();
		audio = f;
	}
	
	final AudioInfoActivity audio;

	@Override
	public void run() {
		
		audio.removeDialog(3);
		
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}
	
}
