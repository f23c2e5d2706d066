/*
 * Track-info callback that swaps the loading dialog for the track-info dialog. The title and
 * description come from the item; artist, album and year come from the metadata.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class MediaMetadataInfoListener implements TrackInfoListener {
	MediaMetadataInfoListener(Audio29074 audio2,
			AudioItem audioItem) {
		activity = audio2;
		item = audioItem;
	}

	@Override
	public final void onMetadata(MediaMetadata mediametadata) {
		activity.removeDialog(3);
		Audio29074.clearTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		// Null metadata gives blank artist, album and year. The Shoutcast field is blank in every
		// case.
		if (mediametadata != null) {
			activity.trackInfoArtist = mediametadata.getArtist();
			activity.trackInfoAlbum = mediametadata.getAlbum();
			activity.trackInfoYear = mediametadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio29074.updateTrackInfoFields(activity);
		activity.showingTrackInfo = true;
		// prepareTrackInfo runs after all fields are set and before dialog 2 is shown.
		Audio29074.prepareTrackInfo(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

	final Audio29074 activity;
	final AudioItem item;
}
