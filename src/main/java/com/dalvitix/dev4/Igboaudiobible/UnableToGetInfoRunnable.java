/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
	
	UnableToGetInfoRunnable(Audio29069 f) {
		super();
		audio = f;
	}
	
	final Audio29069 audio;

	@Override
	public void run() {
		
		audio.removeDialog(3);
		
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}
	
}
