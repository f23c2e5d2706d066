/*
 * Fills the activity's track-info fields from media metadata and shows dialog 2. It removes dialog
 * 3, ends loading, takes title and description from the item, takes artist, album and year from
 * the metadata or blanks them when none arrived, clears the task, then shows the dialog and logs
 * an event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class MediaInfoCallback implements TrackInfoListener {
    final Audio29058 activity;
    final AudioItem item;
    
    /* package */ MediaInfoCallback(Audio29058 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void onMetadata(MediaMetadata metadata) {
        activity.removeDialog(3);
        activity.endTrackInfoLoading();
        activity.trackInfoTitle = item.getTitle();
        // A null metadata still leads to the dialog, only with empty artist, album and year.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
            activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDescription();
        activity.resetTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
