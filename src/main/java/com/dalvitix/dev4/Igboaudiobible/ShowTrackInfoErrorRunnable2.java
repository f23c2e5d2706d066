/*
 * Shows a fallback track-info dialog when metadata could not be read. It removes dialog 3 and
 * clears the pending task and item. It keeps only the item's title and description, blanks the
 * other fields, resets the scroll to the top, then opens dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ShowTrackInfoErrorRunnable2
implements Runnable {

	final Audio29067 activity;
	final AudioItem item;

	ShowTrackInfoErrorRunnable2(final Audio29067 audio, final AudioItem item) {

		activity = audio;
		this.item = item;

	}

	@Override
	public void run() {

		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoTask = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog(2);

		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");

		return;

	}

}
