package com.dalvitix.dev4.Igboaudiobible;

/**
 * Shows dialog 2 with only title and description when the item's file descriptor could not be
 * used.
 */
final class Audio29075_TrackInfoErrorRunnable implements Runnable {
	Audio29075_TrackInfoErrorRunnable(Audio29075 audio2, AudioItem audioItem) {
		activity = audio2;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio29075.clearPendingTrackItem(activity);
		// The loader is dropped here before the fields are set.
		Audio29075.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio29075.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// The analytics label records this error path.
		String s = "Error (AssetFileDescriptor)";
		Analytics.trackEvent("Audio", "Show Track Info", s);
	}

	final Audio29075 activity;
	final AudioItem item;
}
