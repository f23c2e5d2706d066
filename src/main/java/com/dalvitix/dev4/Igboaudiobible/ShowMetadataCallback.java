/*
 * Receives stream status for one item. It removes dialog 3, clears the pending item and task
 * reference, fills the activity's track info fields, resets the scroll offset, opens dialog 2 and
 * logs an analytics event. With usable stream info, the title gains the current song and a
 * multi-line status block is built; otherwise only the item's title is used. Artist, album and
 * year are always empty here.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ShowMetadataCallback implements StreamInfoListener {
    final Audio29077 audio;
    final AudioItem item;
    
    ShowMetadataCallback(Audio29077 a, AudioItem audioItem) {
        audio = a;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo metadata) {
        StringBuilder shoutcastInfo;
        
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        
        // Both null and the StreamInfo.empty() instance count as no info; the second check
        // compares references.
        if (metadata != null && metadata != StreamInfo.empty()) {
        	String lineSeparator = System.getProperty("line.separator");
            String streamTitle = metadata.getSongTitle();
            
            if (streamTitle.length() > 0) {
            	audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamTitle;
            } else {
            	audio.trackInfoTitle = item.getTitle();
            }
            
            // A nonzero status picks the online text; the next four lines fill format resources
            // with the current and unique listeners, the peak, the maximum and the bitrate.
            shoutcastInfo = new StringBuilder(audio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            
            audio.trackInfoShoutcast = shoutcastInfo.toString();
        } else {
        	audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
