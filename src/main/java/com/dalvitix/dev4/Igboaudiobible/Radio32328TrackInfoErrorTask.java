/*
 * Runnable that shows the track-info dialog with only the item's own title and description. It
 * blanks artist, album, year and shoutcast, drops the stored item and task, resets the scroll and
 * replaces dialog 3 with dialog 2.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Radio32328TrackInfoErrorTask
  implements Runnable
{
	final AudioItem item;
	final Radio32328 audio;

	Radio32328TrackInfoErrorTask(Radio32328 audioRef, AudioItem item) {
		this.audio = audioRef;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
