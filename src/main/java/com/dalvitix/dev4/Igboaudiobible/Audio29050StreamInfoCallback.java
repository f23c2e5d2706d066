/*
 * Builds the track-info dialog for a stream from its stream info. The title gains the current song
 * title, and a multi-line status text lists online state, listener counts and bitrate. Null or the
 * empty StreamInfo falls back to the item title with blank stream text. The dialog is shown and
 * logged either way.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29050StreamInfoCallback implements StreamInfoListener {
  Audio29050StreamInfoCallback(final Audio29050 owner, final AudioItem it) {
    audio = owner;
    item = it;
  }

  @Override
  public final void onStreamInfo(final StreamInfo stream) {
    audio.removeDialog(3);
    audio.clearTrackInfo();
    // The != test compares references with the object that empty() returns, not field values.
    if (stream != null && stream != StreamInfo.empty()) {
      final String nl = System.getProperty("line.separator");

      // Example: item title A and song title B give A, two line separators, then B. An empty song
      // title leaves just A.
      if (stream.getSongTitle().length() > 0) audio.trackInfoTitle = item.getTitle() + nl + nl + stream.getSongTitle();
      else audio.trackInfoTitle = item.getTitle();

      final StringBuilder shoutcast = new StringBuilder(300);
      // Any nonzero status counts as online; only 0 reads as offline.
      shoutcast.append(stream.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline));
      // Each later line is joined by the platform line separator, so the text has five lines:
      // status, current and unique listeners, peak, maximum and bitrate.
      shoutcast.append(nl).append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(stream.getCurrentListeners()), Integer.valueOf(stream.getUniqueListeners())));
      shoutcast.append(nl).append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(stream.getPeakListeners())));
      shoutcast.append(nl).append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(stream.getMaxListeners())));
      shoutcast.append(nl).append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(stream.getBitrate())));
      audio.trackInfoShoutcast = shoutcast.toString();
    } else {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    // Artist, album and year are blank on both branches, because a stream carries no file metadata
    // here.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
    audio.populateTrackInfo();
    audio.showingTrackInfo = true;
    audio.prepareTrackInfo();
    audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }

  final Audio29050 audio;
  final AudioItem item;
}
