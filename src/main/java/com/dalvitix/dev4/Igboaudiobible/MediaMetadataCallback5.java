/*
 * Receives the metadata for one audio item: it removes dialog 3, clears the pending item and task
 * reference, fills the activity's track info fields from the item and the metadata, resets the
 * scroll offset, opens dialog 2 and logs an analytics event. A null metadata leaves artist, album
 * and year empty, and the stream text is always empty here.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class MediaMetadataCallback5 implements TrackInfoListener {
    final Audio29077 audio;
    final AudioItem item;

    MediaMetadataCallback5(Audio29077 a, AudioItem audioItem) {
        audio = a;
        item = audioItem;
    }

    @Override
    @SuppressWarnings("deprecation")
	public final void onMetadata(MediaMetadata metadata) {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        
        if (metadata != null) {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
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
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
