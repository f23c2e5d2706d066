/*
 * Shows track info from the item alone after metadata loading fails. It removes dialog 3, clears
 * and refreshes the fields, keeps only the item's title and description with the other fields
 * empty, then shows dialog 2 and logs the error case.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoErrorTask
  implements Runnable
{
	final AudioItem item;
	final Audio29073 audio;

	TrackInfoErrorTask(Audio29073 audioRef, AudioItem item) {
		this.audio = audioRef;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 goes before dialog 2 is shown.
		audio.removeDialog(3);
		Audio29073.clearTrackInfo(audio);
		Audio29073.refreshTrackInfo(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio29073.updateTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
