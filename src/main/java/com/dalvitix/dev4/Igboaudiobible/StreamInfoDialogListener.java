/*
 * Stream-info callback for Audio29075. It swaps the loading dialog for the track-info dialog and
 * builds the title and a multi-line server summary from the stream info. It falls back to the
 * item's title alone when no info arrived.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class StreamInfoDialogListener implements StreamInfoListener {
	StreamInfoDialogListener(Audio29075 audio2,
			AudioItem audioItem) {
		activity = audio2;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo) {
		activity.removeDialog(3);
		Audio29075.clearPendingTrackItem(activity);
		// StreamInfo.empty() is compared by identity, so only that exact instance counts as no
		// info.
		if (streaminfo != null && streaminfo != StreamInfo.empty()) {
			String s = System.getProperty("line.separator");
			// The song title is joined after a blank line: with "\n" as separator, "Station" and
			// "Hymn" give "Station\n\nHymn".
			if (streaminfo.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + s + s + streaminfo.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Server statistics, one per line
			StringBuilder stringbuilder = new StringBuilder();
			final int activeListeners;
			// Any nonzero status is reported as online; only 0 is offline.
			if (streaminfo.getStatus() != 0)
				activeListeners = R.string.metadata_status_online;
			else
				activeListeners = R.string.metadata_status_offline;
			stringbuilder.append(activity.getString(activeListeners));
			stringbuilder.append(s);
			// One format string shows both the current and the unique listener counts.
			stringbuilder.append(activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())));
			stringbuilder.append(s);
			stringbuilder.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streaminfo.getPeakListeners())));
			stringbuilder.append(s);
			stringbuilder.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streaminfo.getMaxListeners())));
			stringbuilder.append(s);
			stringbuilder.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(streaminfo.getBitrate())));
			activity.trackInfoShoutcast = stringbuilder.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		// The scroll position is reset before showing, so the dialog opens at the top.
		Audio29075.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio29075.clearTrackInfoTask(activity);
		activity.showDialog(2);
		// The event label is a fixed string, the same as the one used by Audio29074's listener.
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

	final Audio29075 activity;
	final AudioItem item;
}
