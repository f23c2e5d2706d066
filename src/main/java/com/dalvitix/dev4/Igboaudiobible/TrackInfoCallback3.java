/*
 * Shows loaded metadata for one item. It removes dialog 3, clears the old fields, takes title and
 * description from the item and artist, album and year from the metadata, sets showingTrackInfo,
 * refreshes, shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoCallback3
  implements TrackInfoListener
{
	final AudioItem item;
	final Audio29073 audio;

	TrackInfoCallback3(Audio29073 audioRef, AudioItem item) {
		this.audio = audioRef;
		this.item = item;
	}

	@Override
	public final void onMetadata(MediaMetadata info) {
		audio.removeDialog(3);
		Audio29073.clearTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings, not null.
		if(info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
			} else {
				audio.trackInfoArtist = "";
				audio.trackInfoAlbum = "";
				audio.trackInfoYear = "";
			}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio29073.updateTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		Audio29073.refreshTrackInfo(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
