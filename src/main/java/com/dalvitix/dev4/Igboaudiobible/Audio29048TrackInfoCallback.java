/*
 * Turns stream information for an item into the Audio29048 track info fields and opens dialog 2.
 * It removes dialog 3 and resets the old info, then sets title, status and path and clears artist,
 * album and year. Finally it calls populateTrackInfo and prepareTrackInfo before showing the
 * dialog.
 */
package com.dalvitix.dev4.Igboaudiobible;

/** Receives stream information for an item and shows it in the track info dialog. */
final class Audio29048TrackInfoCallback implements StreamInfoListener {
    final AudioItem item;
    final Audio29048 audio;

    Audio29048TrackInfoCallback(Audio29048 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        audio.removeDialog(3);

        audio.resetTrackInfo();
        // Both null and the shared empty instance, compared by reference, give just the item title
        // and an empty status.
        if (info == null || info == StreamInfo.empty()) {
            audio.title = item.getTitle();
            audio.status = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // Example: item "Radio" with song "Tune" gives "Radio", two line separators, then
                // "Tune"; an empty song title leaves only "Radio".
                audio.title = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                audio.title = item.getTitle();
            }

            StringBuilder statusBuilder = new StringBuilder();
            // Any nonzero status counts as online. The listener, peak, maximum and bitrate lines
            // follow, joined by the platform line separator with none after the last.
            statusBuilder.append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline));
            statusBuilder.append(lineSeparator);
            statusBuilder.append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())));
            statusBuilder.append(lineSeparator);
            statusBuilder.append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())));
            statusBuilder.append(lineSeparator);
            statusBuilder.append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())));
            statusBuilder.append(lineSeparator);
            statusBuilder.append(audio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())));
            audio.status = statusBuilder.toString();
        }

        audio.artist = "";
        audio.album = "";
        audio.year = "";
        audio.path = item.getDescription();

        audio.populateTrackInfo();
        audio.showTrackInfo = true;
        audio.prepareTrackInfo();
        audio.showDialog(2);
        Analytics.logEvent("Audio", "Show Track Info", "7.html");
    }
}
