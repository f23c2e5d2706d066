/*
 * Fills the Audio29048 track info fields from an item's media metadata and shows dialog 2, after
 * removing dialog 3 and resetting the old info.
 */
package com.dalvitix.dev4.Igboaudiobible;

// Receives media metadata for an item and shows it in the track info dialog
final class MediaMetadataCallback implements TrackInfoListener {
    final AudioItem item;
    final Audio29048 audio;

    MediaMetadataCallback(Audio29048 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(MediaMetadata metadata) {
        audio.removeDialog(3);

        audio.resetTrackInfo();
        audio.title = item.getTitle();
        // Null metadata leaves artist, album and year empty; the title and path still come from
        // the item, and the status is always cleared.
        if (metadata != null) {
            audio.artist = metadata.getArtist();
            audio.album = metadata.getAlbum();
            audio.year = metadata.getYear();
        } else {
            audio.artist = "";
            audio.album = "";
            audio.year = "";
        }

        audio.status = "";
        audio.path = item.getDescription();

        audio.populateTrackInfo();
        audio.showTrackInfo = true;
        audio.prepareTrackInfo();
        audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
