/*
 * Builds the track-info text for a stream and shows dialog 2. It removes dialog 3 and ends
 * loading. When real stream info arrived, it appends the current song to the item title and builds
 * a status and listener summary; otherwise it keeps the plain title and an empty summary. Artist,
 * album and year are blanked on both paths, the description comes from the item, and the task is
 * cleared before the dialog shows.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class StreamInfoCallback2 implements StreamInfoListener {
    final Audio29058 activity;
    final AudioItem item;
    
    /* package */ StreamInfoCallback2(Audio29058 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        activity.removeDialog(3);
        activity.endTrackInfoLoading();
        // StreamInfo.empty() is compared by identity, so only that shared instance counts as no
        // data.
        if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
            final String LS = System.getProperty("line.separator");
            // Stream metadata is available.
            if (streamInfo.getSongTitle().length() > 0) {
                // Two line separators leave a blank line between the names, e.g. "Station" + LS +
                // LS + "Song".
                activity.trackInfoTitle = item.getTitle() + LS + LS + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            final StringBuilder shoutcastInfo = new StringBuilder();
            // Any nonzero status counts as online; only 0 gives the offline text.
            if (streamInfo.getStatus() != 0) {
                shoutcastInfo.append(
                        activity.getString(R.string.metadata_status_online));
            } else {
                shoutcastInfo.append(
                        activity.getString(R.string.metadata_status_offline));
            }
            // Each line is a formatted string resource filled with the stream's counts; the
            // summary ends with the bitrate and has no trailing separator.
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
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDetails = item.getDescription();
        activity.resetTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
