/*
 * Opens the track-info dialog for an item whose metadata could not be read. It fills only the
 * title and description from the item and blanks artist, album, year and stream details.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ErrorTrackInfoRunnable implements Runnable {
    final Audio29051 activity;
    final AudioItem item;

    ErrorTrackInfoRunnable(Audio29051 audio29051, AudioItem audioitem) {
        activity = audio29051;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the earlier track-info state is cleared before any new field is
        // set.
        activity.removeDialog(3);
        Audio29051.clearTrackInfo(activity);
        Audio29051.resetTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio29051.prepareTrackInfo(activity);
        // The flag is set before showDialog, and the dialog listeners set it back to false on
        // cancel or click.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
