package com.dalvitix.dev4.Igboaudiobible;

/**
 * Fills the track info fields from loaded metadata and swaps loading dialog 3 for info dialog 2.
 */
final class ShowTrackInfoCallback implements TrackInfoListener {
	
	final Audio29066 audio; 
	final AudioItem item; 
	
	ShowTrackInfoCallback(Audio29066 audio, AudioItem item) {
		this.audio = audio; 
		this.item = item; 
	}

	@Override
	public void onMetadata(MediaMetadata metadata){
		
		// clear the loading dialog
		audio.removeDialog(3); 
		
		// clear the cancel listener
		audio.pendingTrackInfoItem = null;

		// get the track info values
		audio.trackInfoTitle = item.getTitle(); 
		// With null metadata, artist, album and year are blank. Title and description still come
		// from the item.
		if (metadata != null) {
			audio.trackInfoArtist = metadata.getArtist(); 
			audio.trackInfoAlbum = metadata.getAlbum(); 
			audio.trackInfoYear = metadata.getYear();
		} else {
			audio.trackInfoArtist = ""; 
			audio.trackInfoAlbum = ""; 
			audio.trackInfoYear = "";
		}
		// This path has no stream data, so the Shoutcast field is always cleared.
		audio.trackInfoShoutcast = "";
        
		audio.trackInfoDescription = item.getDescription(); 
		
		// set the on cancel listener
		audio.trackInfoScrollY = 0; 

		// show the dialog with the new values
		audio.showingTrackInfo = true;
		
	    audio.trackInfoLoadTask = null;
		
	    audio.showDialog(2); 

	    // report the event
		Analytics.trackEvent("Audio","Show Track Info",
						"MediaMetadata");		
		
	}
}
