/*
 * Receives stream metadata for an item, fills the screen's track-info fields from it, and opens
 * dialog 2 after removing dialog 3. With usable metadata the title gets the song title appended
 * and a status block lists online state, listener counts and bitrate; otherwise only the item
 * title is kept and the status block is empty. Artist, album and year are blanked in both cases
 * and the description comes from the item. It ends by clearing the pending item and task
 * references and logging an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ShowExtendedTrackInfoCallback implements StreamInfoListener {
	
	final Audio29067 audio; 
	final AudioItem item; 
	
	ShowExtendedTrackInfoCallback(Audio29067 audio, AudioItem item) {
		this.audio = audio; 
		this.item = item; 
	}

	@Override
	public void onStreamInfo(StreamInfo metadata){
		
		// clear the loading dialog 
		audio.removeDialog(3); 
		
		// clear the cancel listener
		audio.trackInfoItem = null; 
		
		// display the track info dialog 
		
		if (metadata != null && metadata != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// For example, item title "Psalm 1" and song title "Intro" give "Psalm 1", two line
			// separators, then "Intro"; an empty song title keeps just the item title.
			if (metadata.getSongTitle().length() > 0) { 
				audio.trackInfoTitle = item.getTitle() + 
				          lineSeparator + 
				          lineSeparator + 
				          metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			
			// online status
            String status;
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                status = audio.getString(R.string.metadata_status_online);
            } else {
                status = audio.getString(R.string.metadata_status_offline);
            }
        
			// received data as Shoutcast 7.html streaming metadata 
            audio.trackInfoShoutcast = status + 
            		  lineSeparator + 
                      audio.getString(R.string.metadata_current_listeners,
                    		  metadata.getCurrentListeners(),
                    		  metadata.getUniqueListeners()) + 
                	  lineSeparator +
                	  audio.getString(R.string.metadata_peak_listeners,
                              metadata.getPeakListeners()) + 
                      lineSeparator +              
                      audio.getString(R.string.metadata_max_listeners,
                              metadata.getMaxListeners()) + 
                      lineSeparator +
                      audio.getString(R.string.metadata_bitrate,
                              metadata.getBitrate()); 
		} else {
			audio.trackInfoTitle = item.getTitle(); 
			audio.trackInfoShoutcast = ""; 
		}
		audio.trackInfoArtist = ""; 
		audio.trackInfoAlbum = ""; 
		audio.trackInfoYear = ""; 
		audio.trackInfoDescription = item.getDescription();
		
		// set the on cancel listener
		audio.trackInfoScrollY = 0; 
		
		// show the dialog with the new values
		audio.showingTrackInfo = true;

	    audio.trackInfoTask = null;
		
	    audio.showDialog(2); 

	    // report the event
		Analytics.trackEvent("Audio","Show Track Info",
						"7.html");		
	}
}
