package com.dalvitix.dev4.Igboaudiobible;

/**
 * Shows the same info dialog when metadata could not be read. Every field except title and path is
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
		Audio29055.access$4400(audio);
		Audio29055.access$5100(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoPath = item.getPath();
		Audio29055.access$4800(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Audio29055 audio;
	final AudioItem item;
}
