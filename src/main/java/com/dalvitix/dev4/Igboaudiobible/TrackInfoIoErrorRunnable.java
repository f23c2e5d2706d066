package com.dalvitix.dev4.Igboaudiobible;

/**
 * Shows the same info dialog when metadata could not be read. Every field except title and description is
 * blanked.
 */
final class TrackInfoIoErrorRunnable implements Runnable {

	TrackInfoIoErrorRunnable(Audio29055 audio1, AudioItem audioItem) {
		audio = audio1;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoLoader = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Audio29055 audio;
	final AudioItem item;
}
