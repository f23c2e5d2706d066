/*
 * Runnable that shows the Audio29053 track info dialog using only the item's own title and
 * description, after the progress dialog and indicator are closed.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoFallback2
  implements Runnable
{
  final Audio29053 activity;
  final AudioItem item;

  TrackInfoFallback2(Audio29053 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.dismissProgressIndicator();
    this.activity.refreshTrackInfoDisplay();
    this.activity.trackInfoTitle = this.item.getTitle();
    // Artist, album, year and shoutcast are blanked so that values from an earlier track do not
    // show.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    // The fields are set before populateTrackInfo and showDialog(2), so the dialog opens with this
    // item's data; the event is logged under the AssetFileDescriptor error label.
    this.activity.populateTrackInfo();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
