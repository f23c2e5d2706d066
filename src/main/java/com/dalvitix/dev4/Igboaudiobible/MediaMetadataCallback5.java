package com.dalvitix.dev4.Igboaudiobible;

/**
 * Shows the track info dialog from embedded tags; a null result leaves artist, album and year
 * blank.
 */
final class MediaMetadataCallback5 implements MediaMetadataListener {
    final Audio29077 audio;
    final AudioItem item;

    MediaMetadataCallback5(Audio29077 a, AudioItem audioItem) {
        audio = a;
        item = audioItem;
    }

    @Override
    @SuppressWarnings("deprecation")
	public final void onMediaMetadata(MediaMetadata metadata) {
        audio.removeDialog(3);
        audio.resetTrackInfoTask();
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
        
        // Stream text is always blank for tag metadata.
        audio.trackInfoShoutcast = "";
        audio.trackInfoPath = item.getPath();
        audio.populateTrackInfoViews();
        audio.showingTrackInfo = true;
        audio.clearTrackInfoFields();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
