/*
 * Receives media metadata for one item, fills the activity's track-info fields from it, shows
 * dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29063TrackInfoListener
  implements TrackInfoListener
{
  final Audio29063 audio;
  final AudioItem item;

  Audio29063TrackInfoListener(Audio29063 audio29063, AudioItem audioItem)
  {
    this.audio = audio29063;
    this.item = audioItem;
  }

  @Override
  public final void onMetadata(MediaMetadata trackMetadata)
  {
    // Dialog 3 is removed and old info cleared before anything is filled.
    this.audio.removeDialog(3);
    Audio29063.clearTrackInfo(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    // With null metadata, artist, album and year become empty strings; the title and description
    // always come from the item.
    if (trackMetadata != null)
    {
      this.audio.trackInfoArtist = trackMetadata.getArtist();
      this.audio.trackInfoAlbum = trackMetadata.getAlbum();
      this.audio.trackInfoYear = trackMetadata.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    Audio29063.updateTrackInfoFields(this.audio);
    this.audio.showingTrackInfo = true;
    // The view is refreshed only after the fields are filled and the flag is set.
    Audio29063.refreshTrackInfoView(this.audio);
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
