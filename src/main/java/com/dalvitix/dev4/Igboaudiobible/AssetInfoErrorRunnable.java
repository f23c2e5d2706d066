package com.dalvitix.dev4.Igboaudiobible;

/**
 * Shows Audio29057's info dialog with just the title and description when a track's asset could
 * not be opened (a copy of TrackInfoErrorRunnable for this screen).
 */
final class AssetInfoErrorRunnable implements Runnable {
    final Audio29057 activity;
    final AudioItem item;

    AssetInfoErrorRunnable(Audio29057 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
