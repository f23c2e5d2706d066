/*
 * Receives the metadata read for one AudioItem and opens the track-info dialog with it. Title and
 * description come from the item, and artist, album and year come from the metadata.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class MediaMetadataCallback2 implements TrackInfoListener {
    final Audio29051 activity;
    final AudioItem item;

    MediaMetadataCallback2(Audio29051 audio29051, AudioItem audioitem) {
        activity = audio29051;
        item = audioitem;
    }

    @Override
    public final void onMetadata(MediaMetadata trackmetadata) {
        activity.removeDialog(3);
        Audio29051.clearTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackmetadata != null) {
            activity.trackInfoArtist = trackmetadata.getArtist();
            activity.trackInfoAlbum = trackmetadata.getAlbum();
            activity.trackInfoYear = trackmetadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio29051.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        // Here resetTrackInfoFields runs after prepareTrackInfo, whereas ErrorTrackInfoRunnable
        // calls it before.
        Audio29051.resetTrackInfoFields(activity);
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
