/*
 * Builds the track-info text for a stream from StreamInfo and shows the track-info dialog in place
 * of the progress dialog. The title comes from the AudioItem, and the song title and server
 * statistics are appended when real info arrived.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29072MetadataCallback implements StreamInfoListener {
	private final Audio29072 audio;
	private final AudioItem item;

	Audio29072MetadataCallback(Audio29072 parent, AudioItem currentItem) {
		audio=parent;
		item=currentItem;
	}
	

	@Override
	public void onStreamInfo(StreamInfo metadata) {
        audio.removeDialog(3);
        Audio29072.clearTrackInfo(audio);
        // Comparing with != against StreamInfo.empty() tests for that exact instance, so an equal
        // but separate empty object would be treated as real info.
        if (metadata!=null && metadata!=StreamInfo.empty()) {
            String crlf=System.getProperty("line.separator");
            // When the song title is not empty, it goes below the item title after a blank line;
            // for example, "Radio" and "Song" become "Radio", an empty line, then "Song".
            if (metadata.getSongTitle().length()>0) {
                audio.trackInfoTitle=item.getTitle()+crlf+crlf+metadata.getSongTitle();
            } else {
                audio.trackInfoTitle=item.getTitle();
            }
            // A nonzero status gives the online string and zero gives offline. Listener counts,
            // peak, max and bitrate follow, one per line.
            audio.trackInfoShoutcast=(metadata.getStatus()!=0?audio.getString(R.string.metadata_status_online):audio.getString(R.string.metadata_status_offline))+crlf+audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
            +crlf+audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
            +crlf+audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
            +crlf+audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            audio.trackInfoTitle=item.getTitle();
            audio.trackInfoShoutcast="";
        }
        // Streams carry no artist, album or year here, so those fields are always emptied.
        audio.trackInfoArtist="";
        audio.trackInfoAlbum="";
        audio.trackInfoYear="";
        audio.trackInfoDescription=item.getDescription();

        Audio29072.updateTrackInfoViews(audio);

        audio.showingTrackInfo=true;
        Audio29072.refreshTrackInfo(audio);
        audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
