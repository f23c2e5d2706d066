/*
 * Runnable that replaces the loading dialog with the track-info dialog when reading the file
 * descriptor failed. It shows only the item's title and description and blanks all other fields.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class FileDescriptorErrorTask implements Runnable {
	FileDescriptorErrorTask(Audio29074 audio2, AudioItem audioItem) {
		activity = audio2;
		item = audioItem;
	}

	@Override
	public final void run() {
		// The loading dialog 3 is removed before the track-info dialog 2 is shown, so the two
		// never appear together.
		activity.removeDialog(3);
		Audio29074.clearTrackInfo(activity);
		Audio29074.prepareTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio29074.updateTrackInfoFields(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// The event label records that the info came from the error path.
		String s = "Error (AssetFileDescriptor)";
		Analytics.trackEvent("Audio", "Show Track Info", s);
	}

	final Audio29074 activity;
	final AudioItem item;
}
