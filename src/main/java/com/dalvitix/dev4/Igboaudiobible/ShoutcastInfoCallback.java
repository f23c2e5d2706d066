/*
 * Fills the Audio29064 track fields from stream information about one item and opens dialog 2,
 * after removing dialog 3 and hiding the progress indicator. Without usable info only the item
 * title is kept and the stream text is blank. With info, the song title follows the item title
 * after a blank line and a five-line status block is built. Artist, album and year are blanked in
 * every case.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ShoutcastInfoCallback implements StreamInfoListener {
    final AudioItem item;
    final Audio29064 audio;

    ShoutcastInfoCallback(Audio29064 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        this.audio.removeDialog(3);
        Audio29064.hideProgressIndicator(this.audio);
        // Null and the empty instance returned by StreamInfo.empty(), compared by reference, take
        // the same path.
        if (info == null || info == StreamInfo.empty()) {
            this.audio.trackTitle = this.item.getTitle();
            this.audio.trackShoutcast = "";
        } else {
            String delim = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                this.audio.trackTitle = this.item.getTitle() + delim + delim + info.getSongTitle();
            } else {
                this.audio.trackTitle = this.item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            int legacyParsed = info.getStatus();
            // Status reads online for any nonzero getStatus, such as 1 or 2, and offline only for
            // 0. Current and unique listeners, peak, maximum and bitrate follow, one per line.
            sb = sb.append(legacyParsed != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)).append(delim).append(this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(delim).append(this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners()))).append(delim).append(this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners()))).append(delim).append(this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())));
            this.audio.trackShoutcast = sb.toString();
        }
        this.audio.trackArtist = "";
        this.audio.trackAlbum = "";
        this.audio.trackYear = "";
        this.audio.trackDescription = this.item.getDescription();
        Audio29064.refreshTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        Audio29064.prepareTrackInfo(this.audio);
        this.audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
