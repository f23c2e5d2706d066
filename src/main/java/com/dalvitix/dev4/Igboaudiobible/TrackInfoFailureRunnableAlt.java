package com.dalvitix.dev4.Igboaudiobible;

/**
 * Shows the track info dialog with only title and description when details cannot be read; artist, album,
 * year and stream text stay empty.
 */
final class TrackInfoFailureRunnableAlt implements Runnable {
    final Audio29077 audio;
    final AudioItem item;

    TrackInfoFailureRunnableAlt(Audio29077 a, AudioItem audioItem) {
        audio = a;
        item = audioItem;
    }

    @Override
    @SuppressWarnings("deprecation")
	public final void run() {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
