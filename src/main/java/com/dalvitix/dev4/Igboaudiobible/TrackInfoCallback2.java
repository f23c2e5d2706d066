/*
 * Shows file metadata for the Audio29067 screen. It removes dialog 3 and takes the title and
 * description from the item. Artist, album and year come from the metadata, or are blanked when it
 * is null. It then clears the task and opens dialog 2 at the top.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoCallback2
implements TrackInfoListener {

	final Audio29067 activity;
	final AudioItem item;

	TrackInfoCallback2(final Audio29067 audio, final AudioItem item) {

		activity = audio;
		this.item = item;

	}

	@Override
	public void onMetadata(final MediaMetadata trackInfo) {

		activity.removeDialog(3);
		activity.trackInfoItem = null;

		activity.trackInfoTitle = item.getTitle();

		if (trackInfo != null) {

			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();

		} else {

			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";

		}
		// The stream-status text is blank on this metadata path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");

		return;

	}

}
