/*
 * Shows the track-info dialog with only the item's title and description when richer metadata
 * cannot be read, and logs that path to analytics.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29050ShowTrackInfoFallback implements Runnable {
  Audio29050ShowTrackInfoFallback(final Audio29050 owner, final AudioItem it) {
    audio = owner;
    item = it;
  }

  @Override
  public final void run() {
    // Any earlier dialog 3 is removed before dialog 2 is shown.
    audio.removeDialog(3);
    audio.clearTrackInfo();
    audio.prepareTrackInfo();
    audio.trackInfoTitle = item.getTitle();
    // These fields are blanked so that values from a previous track do not remain.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.populateTrackInfo();
    audio.showingTrackInfo = true;
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  final Audio29050 audio;
  final AudioItem item;
}
