/*
 * Fallback when track info can't be read. It removes dialog 3, ends loading and clears the task,
 * then shows dialog 2 with only the item's title and description and every other field blank, and
 * logs an error event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio29058 activity;
    final AudioItem item;

	TrackInfoErrorRunnable(Audio29058 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
        activity.removeDialog(3);
        activity.endTrackInfoLoading();
        activity.clearTrackInfoTask();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDescription();
        activity.resetTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
