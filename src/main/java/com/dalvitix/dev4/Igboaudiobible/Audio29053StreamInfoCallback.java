/*
 * Fills the activity's track-info fields from a stream status lookup for one audio item, then
 * closes dialog 3 and the progress indicator and shows dialog 2. The title may gain the current
 * song, and the stream status becomes a multi-line summary. Artist, album and year are always
 * blanked, and an analytics event is logged last.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29053StreamInfoCallback
  implements StreamInfoListener
{
  final Audio29053 activity;
  final AudioItem item;

  Audio29053StreamInfoCallback(Audio29053 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo metadata)
  {
    this.activity.removeDialog(3);
    this.activity.dismissProgressIndicator();
    // Null and the object returned by StreamInfo.empty(), compared by reference, both fall back to
    // the bare item title with no summary.
    if ((metadata != null) && (metadata != StreamInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // A non-empty song title follows a blank line. For example, item "Psalms" with song "Psalm
      // 23" gives "Psalms", an empty line, then "Psalm 23".
      if (metadata.getSongTitle().length() > 0)
        this.activity.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      else
        this.activity.trackInfoTitle = this.item.getTitle();
      // Five lines joined by the platform separator: status (any nonzero value counts as online),
      // current and unique listeners, peak, maximum, then bitrate, each formatted by a string
      // resource.
      this.activity.trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online)
          : this.activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
          .append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
          Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
          .append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
          .append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
          .append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
    }
    else
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoShoutcast = "";
    }
    // A stream result has no artist, album or year, so these are cleared in both branches.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.populateTrackInfo();
    this.activity.showingTrackInfo = true;
    this.activity.refreshTrackInfoDisplay();
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
