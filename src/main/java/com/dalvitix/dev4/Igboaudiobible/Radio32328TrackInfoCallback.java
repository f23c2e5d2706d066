/*
 * Fills a Radio32328 screen's track-info fields from a track's MediaMetadata, removes dialog 3,
 * shows dialog 2 and logs an analytics event. The title and description always come from the
 * AudioItem.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Radio32328TrackInfoCallback
  implements TrackInfoListener
{
	final AudioItem item;
	final Radio32328 audio;

	Radio32328TrackInfoCallback(Radio32328 audioRef, AudioItem item) {
		this.audio = audioRef;
		this.item = item;
	}

	@Override
	public final void onMetadata(MediaMetadata info) {
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		// A null result leaves artist, album and year as empty strings rather than null.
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
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoTask = null;
		audio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
