/*
 * When reading track info fails, the info dialog still shows: dialog 3 is removed, the pending
 * item and task are cleared, and only the item's title and description are filled in.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class IoErrorRunnable implements Runnable {
    final Audio29059 activity;
    final AudioItem item;

	IoErrorRunnable(Audio29059 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // These fields are blanked so that no values from an earlier track carry over.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The event's label records this error path.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
