package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows a toast. It opens no track info dialog and sets no flag.
 */
final class UnableToGetTrackInfoRunnable implements Runnable {
	
	final Audio29066 audio; 
	
	UnableToGetTrackInfoRunnable(Audio29066 audio) {
		this.audio = audio; 
	}

	public void run(){
		// clear the loading dialog 
		audio.removeDialog(3); 
		
		// unable to get track info 
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
