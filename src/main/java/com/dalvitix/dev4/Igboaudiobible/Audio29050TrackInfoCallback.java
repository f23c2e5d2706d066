/*
 * Receives media metadata for an item and fills the owner's track-info fields from it, then shows
 * dialog 2 and logs the event. A null result still shows the dialog, with artist, album and year
 * left blank, and the title and description always come from the item.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29050TrackInfoCallback implements TrackInfoListener {
  Audio29050TrackInfoCallback(final Audio29050 owner, final AudioItem it) {
    audio = owner;
    item = it;
  }

  @Override
  public final void onMetadata(final MediaMetadata metadata) {
    audio.removeDialog(3);
    audio.clearTrackInfo();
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
    // Shoutcast text is always blank on this path; only stream info sets it.
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.populateTrackInfo();
    audio.showingTrackInfo = true;
    audio.prepareTrackInfo();
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }

  final Audio29050 audio;
  final AudioItem item;
}
