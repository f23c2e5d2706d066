/*
 * Receives metadata for one AudioItem and copies artist, album and year into the activity's track
 * fields, next to the item's own title and description. It then removes dialog 3, shows dialog 2
 * and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class MediaMetadataCallback3 implements TrackInfoListener {
    final AudioItem item;
    final Audio29064 audio;

    MediaMetadataCallback3(Audio29064 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(MediaMetadata metadata) {
        this.audio.removeDialog(3);
        Audio29064.hideProgressIndicator(this.audio);
        this.audio.trackTitle = this.item.getTitle();
        // A null metadata result still opens the dialog, with artist, album and year left blank.
        if (metadata != null) {
            this.audio.trackArtist = metadata.getArtist();
            this.audio.trackAlbum = metadata.getAlbum();
            this.audio.trackYear = metadata.getYear();
        } else {
            this.audio.trackArtist = "";
            this.audio.trackAlbum = "";
            this.audio.trackYear = "";
        }
        this.audio.trackShoutcast = "";
        this.audio.trackDescription = this.item.getDescription();
        Audio29064.refreshTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        // prepareTrackInfo runs after the fields and showingTrackInfo are set and before
        // showDialog.
        Audio29064.prepareTrackInfo(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
