/*
 * Opens dialog 2 from file metadata: it closes dialog 3, clears the pending item and loader,
 * copies artist, album and year when present, and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

/**
 * Fills the info dialog from media metadata. Title and description always come from the item itself.
 */
final class TrackInfoCallback implements TrackInfoListener {

	@Override
	public final void onMetadata(MediaMetadata metadata) {
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		// Null metadata blanks artist, album and year, so values from an earlier track never carry
		// over.
		if(metadata != null)
		{
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		// Reset to 0, the y offset that ScrollToDescription scrolls to.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoLoader = null;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

	TrackInfoCallback(Audio29055 audio1, AudioItem audioItem) {
		audio = audio1;
		item = audioItem;
	}

	final Audio29055 audio;
	final AudioItem item;
}
