/*
 * TrackInfoListener for Audio29053 that closes the progress dialog and indicator, fills the track
 * info fields from the item and any tags that were read, then shows dialog 2 and logs the event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoListener2
  implements TrackInfoListener
{
  final Audio29053 activity;
  final AudioItem item;

  TrackInfoListener2(Audio29053 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(MediaMetadata metadata)
  {
    this.activity.removeDialog(3);
    this.activity.dismissProgressIndicator();
    this.activity.trackInfoTitle = this.item.getTitle();
    // A null result means the tags could not be read, so artist, album and year are blanked
    // instead of keeping an earlier track's values.
    if (metadata != null)
    {
      this.activity.trackInfoArtist = metadata.getArtist();
      this.activity.trackInfoAlbum = metadata.getAlbum();
      this.activity.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // The shoutcast field is always cleared, and the description always comes from the item, never
    // from the tags.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.populateTrackInfo();
    this.activity.showingTrackInfo = true;
    // Here refreshTrackInfoDisplay runs after the fields are set, just before the dialog opens.
    this.activity.refreshTrackInfoDisplay();
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
