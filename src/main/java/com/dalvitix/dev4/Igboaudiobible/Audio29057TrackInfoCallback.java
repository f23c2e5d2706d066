/*
 * Runs when a file's metadata has loaded: it removes progress dialog 3, copies the item's title
 * and description and any metadata fields into the activity's track-info fields, then shows dialog
 * 2.
 */
package com.dalvitix.dev4.Igboaudiobible;

/**
 * Fills Audio29057's track info from a file's metadata (a copy of MediaInfoCallback for this
 * screen). Null metadata leaves artist, album and year blank.
 */
final class Audio29057TrackInfoCallback implements TrackInfoListener {
    final Audio29057 activity;
    final AudioItem item;

    /* package */ Audio29057TrackInfoCallback(Audio29057 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadata(MediaMetadata metadata) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // File tracks carry no stream status, so any stream text left from an earlier lookup is
        // cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Each new info view starts scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The finished task is dropped along with the pending item above.
        activity.trackInfoTask = null;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
