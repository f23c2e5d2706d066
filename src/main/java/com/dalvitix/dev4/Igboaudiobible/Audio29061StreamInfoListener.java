/*
 * Handles the result of a stream-info lookup for one AudioItem. It dismisses the progress dialog
 * (id 3), fills the screen's track-info fields from the result and opens the track-info dialog (id
 * 2). With real stream info the title gains the song title and a status block is built; otherwise
 * only the item's title is used and the block stays empty.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29061StreamInfoListener
  implements StreamInfoListener
{
  final Audio29061 audio;
  final AudioItem item;

  Audio29061StreamInfoListener(Audio29061 audio29061, AudioItem audioItem)
  {
    this.audio = audio29061;
    this.item = audioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo)
  {
    this.audio.removeDialog(3);
    Audio29061.clearTrackInfo(this.audio);
    if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
    {
      String str = System.getProperty("line.separator");
      // Example: item "Radio" and song "Hymn" give "Radio", two line separators, then "Hymn"; an
      // empty song title leaves just "Radio".
      if (streamInfo.getSongTitle().length() > 0)
        this.audio.trackInfoTitle = (this.item.getTitle() + str + str + streamInfo.getSongTitle());
      else
        this.audio.trackInfoTitle = this.item.getTitle();
      // A status of 0 reads as offline and any other value as online; each listener count and the
      // bitrate go on a line of their own.
      this.audio.trackInfoShoutcast = ((streamInfo.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) + str + this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + str + this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + str + this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + str + this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())));
    }
    else
    {
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoShoutcast = "";
    }
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoFile = this.item.getDescription();
    Audio29061.updateTrackInfoFields(this.audio);
    this.audio.showingTrackInfo = true;
    Audio29061.refreshTrackInfoView(this.audio);
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
