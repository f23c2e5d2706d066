package com.dalvitix.dev4.Igboaudiobible;

/**
 * Fills the info dialog from media metadata. Title and path always come from the item itself.
 */
final class TrackInfoCallback implements TrackMetadataListener {

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		audio.removeDialog(3);
		Audio29055.access$4400(audio);
		audio.trackInfoTitle = item.getTitle();
		// Without metadata these become empty strings, so values from an earlier item never
		// linger.
		if(metadata != null)
		{
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoPath = item.getPath();
		Audio29055.access$4800(audio);
		audio.showingTrackInfo = true;
		Audio29055.access$5100(audio);
		// The info dialog (2) replaces the progress dialog (3) removed above.
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

	TrackInfoCallback(Audio29055 audio1, AudioItem audioItem) {
		audio = audio1;
		item = audioItem;
	}

	final Audio29055 audio;
	final AudioItem item;
}
