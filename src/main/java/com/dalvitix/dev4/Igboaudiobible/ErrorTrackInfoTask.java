package com.dalvitix.dev4.Igboaudiobible;

// Dismisses the loading dialog and shows the track info dialog with only
// the item's title and path
final class ErrorTrackInfoTask implements Runnable {
    final Audio29048 audio;
    final AudioItem item;

    ErrorTrackInfoTask(Audio29048 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        audio.removeDialog(3);

        audio.resetTrackInfo();
        audio.prepareTrackInfo();

        // Only title and path come from the item; every other field is blanked.
        audio.title = item.getTitle();
        audio.artist = "";
        audio.album = "";
        audio.year = "";
        audio.status = "";
        audio.path = item.getDescription();

        audio.populateTrackInfo();
        audio.showTrackInfo = true;
        audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
