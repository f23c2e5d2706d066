/*
 * Acts as the StreamInfoListener for one AudioItem. It first closes the progress dialog and clears
 * the pending item. It then builds a title and a multi-line status text from the stream data, or
 * falls back to the bare item title with empty status text when there is no data. Finally it fills
 * the remaining info fields from the item, clears the task reference and records that the info
 * dialog is showing, all before showDialog(2) is called.
 */
package com.dalvitix.dev4.Igboaudiobible;

/**
 * Fills Audio29057's track info from a live stream's status (a copy of StreamInfoCallback2 for
 * this screen), then shows dialog 2 in place of the progress dialog 3.
 */
final class Audio29057StreamInfoCallback implements StreamInfoListener {
    final Audio29057 activity;
    final AudioItem item;

    /* package */ Audio29057StreamInfoCallback(Audio29057 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        // StreamInfo.empty() is compared by identity, so only that shared instance counts as no
        // data.
        if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
            final String LS = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after one blank line. For example,
            // item "Psalms" and song "Live" give "Psalms", LS, LS, "Live".
            if (streamInfo.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + LS + LS + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            final StringBuilder shoutcastInfo = new StringBuilder();
            // Any non-zero status reads as online; only 0 reads as offline.
            if (streamInfo.getStatus() != 0) {
                shoutcastInfo.append(activity.getString(R.string.metadata_status_online));
            } else {
                shoutcastInfo.append(activity.getString(R.string.metadata_status_offline));
            }
            // Appends four more lines, each after a separator: current with unique listeners, peak
            // listeners, max listeners and bitrate. Each line is formatted by its own string
            // resource.
            shoutcastInfo.append(LS).append(activity.getString(R.string.metadata_current_listeners,
                    streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())).append(LS).append(
                    activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())).append(LS).append(
                    activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())).append(LS).append(
                    activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
            activity.trackInfoShoutcast = shoutcastInfo.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Streams supply no artist, album or year.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
