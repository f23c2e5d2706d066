/*
 * Builds Audio29052's track-info text for a stream in the same way as StreamInfoCallback. It adds
 * the current song to the title and formats listener counts and bitrate under an online or offline
 * line. Missing or empty info leaves only the item title. Artist, album and year are blank on
 * every path, and the description comes from the item.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class StreamInfoCallbackAlt implements StreamInfoListener {
    final Audio29052 activity;
    final AudioItem item;

    StreamInfoCallbackAlt(Audio29052 audio29052, AudioItem audioitem) {
        activity = audio29052;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo) {
        activity.removeDialog(3);
        // This version dismisses the progress indicator where the Audio29051 one clears the track
        // info.
        activity.dismissProgressIndicator();
        // Null and the exact StreamInfo.empty() instance both fall back to the plain item title.
        if (streaminfo == null || streaminfo == StreamInfo.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // The item title and song title are separated by two line separators, leaving one
            // blank line between them.
            String s = System.getProperty("line.separator");
            if (streaminfo.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // The block lists current and unique listeners on one line, then peak listeners, max
            // listeners and bitrate on a line each.
            activity.trackInfoShoutcast = (new StringBuilder()).append(activity.getString(R.string.metadata_current_listeners,
            Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
        )).append(s).append(activity.getString(R.string.metadata_peak_listeners,
            Integer.valueOf(streaminfo.getPeakListeners())
        )).append(s).append(activity.getString(R.string.metadata_max_listeners,
            Integer.valueOf(streaminfo.getMaxListeners())
        )).append(s).append(activity.getString(R.string.metadata_bitrate,
            Integer.valueOf(streaminfo.getBitrate())
        )).toString();
            // A non-zero status is shown as online and 0 as offline, placed above the counts.
            if (streaminfo.getStatus() != 0)
                activity.trackInfoShoutcast = (new StringBuilder()).append(activity.getString(R.string.metadata_status_online)).append(s).append(activity.trackInfoShoutcast).toString();
            else
                activity.trackInfoShoutcast = (new StringBuilder()).append(activity.getString(R.string.metadata_status_offline)).append(s).append(activity.trackInfoShoutcast).toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // populateTrackInfo and refreshTrackInfoDisplay run only after every trackInfo field is
        // set, and before dialog 2 is shown.
        activity.populateTrackInfo();
        activity.showingTrackInfo = true;
        activity.refreshTrackInfoDisplay();
        activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
