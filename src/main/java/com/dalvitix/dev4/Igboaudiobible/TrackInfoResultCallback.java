/*
 * Metadata callback for one Audio29075 item that sets the activity's track-info fields through its
 * static helpers, then replaces dialog 3 with dialog 2. Title and description always come from the
 * item.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoResultCallback implements TrackInfoListener {
	TrackInfoResultCallback(Audio29075 audio2,
			AudioItem audioItem) {
		activity = audio2;
		item = audioItem;
	}

	@Override
	public final void onMetadata(MediaMetadata mediametadata) {
		activity.removeDialog(3);
		Audio29075.clearPendingTrackItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// Without metadata, artist, album and year are blank and the dialog still shows.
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
		Audio29075.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio29075.clearTrackInfoTask(activity);
		activity.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

	final Audio29075 activity;
	final AudioItem item;
}
