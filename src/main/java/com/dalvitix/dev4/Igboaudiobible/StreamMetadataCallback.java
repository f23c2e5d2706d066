/*
 * Fills the Audio29068 track-info fields from stream metadata, then opens dialog 2. It removes
 * dialog 3 and clears the pending item first. Artist, album and year are always blank; description
 * comes from the item, and the scroll position is reset.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class StreamMetadataCallback
implements StreamInfoListener {

	final Audio29068 activity;
	final AudioItem item;

	StreamMetadataCallback(final Audio29068 audio, final AudioItem item) {

		activity = audio;
		this.item = item;

	}

	@Override
	public void onStreamInfo(final StreamInfo streamInfo) {

		activity.removeDialog(3);
		activity.trackInfoItem = null;

		// A null result, or the shared StreamInfo.empty() instance compared by reference, takes
		// the title-only branch.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {

			final String newLine = System.getProperty("line.separator");

			// A non-empty song title follows the item title after a blank line; for example, title
			// A and song B give A, an empty line, then B.
			if (streamInfo.getSongTitle().length() > 0) {

				activity.trackInfoTitle = item.getTitle() + newLine + newLine + streamInfo.getSongTitle();

			} else {

				activity.trackInfoTitle = item.getTitle();

			}

			// Builds five lines from string resources: online or offline by non-zero status,
			// current and unique listeners, peak listeners, maximum listeners, then bitrate.
			activity.trackInfoShoutcast =
				(streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + newLine +
				activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine +
				activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + newLine +
				activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + newLine +
				activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());

		} else {

			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";

		}

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "7.html");

		return;

	}

}
