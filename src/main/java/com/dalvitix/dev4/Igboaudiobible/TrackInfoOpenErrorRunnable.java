package com.dalvitix.dev4.Igboaudiobible;

/**
 * Shows the same info dialog when metadata could not be read. Every field except title and description is
 * blanked.
 */
final class TrackInfoOpenErrorRunnable implements Runnable {

	TrackInfoOpenErrorRunnable(Audio29056 audio1, AudioItem audioItem) {
		audio = audio1;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio29056.clearPendingTrackInfoItem(audio);
		Audio29056.clearTrackInfoLoader(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio29056.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Audio29056 audio;
	final AudioItem item;
}
