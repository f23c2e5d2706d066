/*
 * Receives media metadata for one track and fills the track-info fields, then replaces the
 * progress dialog (3) with the track-info dialog (2). The title and description come from the
 * AudioItem.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29072TrackInfoCallback implements TrackInfoListener {
		
		private final Audio29072 audio;
		private final AudioItem item;

		Audio29072TrackInfoCallback(Audio29072 parent, AudioItem currentItem) {
			audio=parent;
			item=currentItem;
		}
		
        @Override
        public void onMetadata(MediaMetadata metadata) {

            // The old dialog and fields are cleared first, so no values from an earlier track
            // remain.
            audio.removeDialog(3);
            Audio29072.clearTrackInfo(audio);

            audio.trackInfoTitle=item.getTitle();
            // Null metadata still opens the dialog, with empty artist, album and year.
            if ( metadata!=null ) {
                audio.trackInfoArtist=metadata.getArtist();
                audio.trackInfoAlbum=metadata.getAlbum();
                audio.trackInfoYear=metadata.getYear();
            } else {
                audio.trackInfoArtist="";
                audio.trackInfoAlbum="";
                audio.trackInfoYear="";
            }
            audio.trackInfoShoutcast="";
            audio.trackInfoDescription=item.getDescription();

            Audio29072.updateTrackInfoViews(audio);

            // showingTrackInfo is set before showDialog, and the dialog's OK and cancel listeners
            // clear it.
            audio.showingTrackInfo=true;
            Audio29072.refreshTrackInfo(audio);
            audio.showDialog(2);
            Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
    }
};
