/*
 * Once metadata for the item arrives, this removes dialog 3, clears the activity's pending item
 * and loader, fills the track-info fields, shows dialog 2 and records an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

/**
 * Fills the info dialog from media metadata. Title and description always come from the item itself.
 */
final class FileTrackInfoListener implements TrackInfoListener {

	@Override
	public final void onMetadata(MediaMetadata metadata) {
		audio.removeDialog(3);
		Audio29056.clearPendingTrackInfoItem(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null metadata still shows the dialog, with artist, album and year set to "" so no
		// values from an earlier track stay in place.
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
		// The scroll resets so the new track's info opens at its top.
		Audio29056.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		Audio29056.clearTrackInfoLoader(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

	FileTrackInfoListener(Audio29056 audio1, AudioItem audioItem) {
		audio = audio1;
		item = audioItem;
	}

	final Audio29056 audio;
	final AudioItem item;
}
