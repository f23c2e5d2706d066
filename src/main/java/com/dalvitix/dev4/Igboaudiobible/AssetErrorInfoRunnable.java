/*
 * Fills the activity's track fields from an AudioItem's title and description alone and blanks
 * artist, album, year and stream text. It then removes dialog 3, shows dialog 2 and logs an
 * analytics event for the AssetFileDescriptor error case.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class AssetErrorInfoRunnable implements Runnable {
    final AudioItem item;
    final Audio29064 audio;

    AssetErrorInfoRunnable(Audio29064 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio29064.hideProgressIndicator(this.audio);
        Audio29064.prepareTrackInfo(this.audio);
        this.audio.trackTitle = this.item.getTitle();
        // These are blanked rather than left holding values from an earlier item.
        this.audio.trackArtist = "";
        this.audio.trackAlbum = "";
        this.audio.trackYear = "";
        this.audio.trackShoutcast = "";
        this.audio.trackDescription = this.item.getDescription();
        Audio29064.refreshTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
