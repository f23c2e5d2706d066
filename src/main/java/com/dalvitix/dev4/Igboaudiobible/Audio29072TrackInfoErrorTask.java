/*
 * Shows the track-info dialog after fetching metadata failed. Only the title and description are
 * filled in, and every other field is set to an empty string.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29072TrackInfoErrorTask implements Runnable {
	
	private final Audio29072 audio;
	private final AudioItem item;
	
	Audio29072TrackInfoErrorTask(Audio29072 parent, AudioItem parentItem) {
		audio=parent;
		item=parentItem;
	}

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio29072.clearTrackInfo(audio);
        // Here refreshTrackInfo runs before the new values are set, unlike the callbacks, which
        // call it after updating the views.
        Audio29072.refreshTrackInfo(audio);
        audio.trackInfoTitle=item.getTitle();
        audio.trackInfoArtist="";
        audio.trackInfoAlbum="";
        audio.trackInfoYear="";
        audio.trackInfoShoutcast="";
        audio.trackInfoDescription=item.getDescription();

        Audio29072.updateTrackInfoViews(audio);

        audio.showingTrackInfo=true;
        audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
};
