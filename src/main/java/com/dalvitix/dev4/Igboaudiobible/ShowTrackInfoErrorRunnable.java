package com.dalvitix.dev4.Igboaudiobible;

/**
 * Error path: the track info dialog shows only the item's title and description, with every
 * metadata field blank.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {
	
	final Audio29066 audio; 
	final AudioItem item; 
	
	ShowTrackInfoErrorRunnable(Audio29066 audio, AudioItem item) {
		this.audio = audio; 
		this.item = item; 
	}
	
	public void run() {
		// clear the loading dialog if it is open
		audio.removeDialog(3); 
		
		// clear the cancel listener
		audio.pendingTrackInfoItem = null;
		
		// Here updateTrackInfo runs before the fields are reassigned, unlike the metadata
		// callbacks.
		audio.trackInfoLoadTask = null;
		
		// get the values for the dialog
		audio.trackInfoTitle = item.getTitle(); 
		audio.trackInfoArtist = ""; 
		audio.trackInfoAlbum = ""; 
		audio.trackInfoYear = ""; 
		audio.trackInfoShoutcast = ""; 
		audio.trackInfoDescription = item.getDescription(); 
		
		// set the on cancel listener
		audio.trackInfoScrollY = 0; 

		// show the dialog with the new values 
		audio.showingTrackInfo = true;
                
		audio.showDialog(2); 

		// report the event
		Analytics.trackEvent("Audio","Show Track Info",
				"Error (AssetFileDescriptor)");
	}

}
