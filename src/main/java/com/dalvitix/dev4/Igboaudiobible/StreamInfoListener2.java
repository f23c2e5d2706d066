/*
 * Stream-info callback for Audio29074. It fills the track-info fields from the item and the
 * stream's server statistics, then shows the track-info dialog in place of the loading dialog.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class StreamInfoListener2 implements StreamInfoListener {
	StreamInfoListener2(Audio29074 audio2,
			AudioItem audioItem) {
		activity = audio2;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo) {
		// Dialog 3 is dismissed and the pending item dropped first, whether or not any info
		// arrived.
		activity.removeDialog(3);
		Audio29074.clearTrackInfo(activity);
		// Only a non-null result that is not the shared empty() instance counts as real stream
		// info.
		if (streaminfo != null && streaminfo != StreamInfo.empty()) {
			final String lineSep = System.getProperty("line.separator");
			if (streaminfo.getSongTitle().length() > 0) {
				// With the separator "\n", an item "Station" playing "Hymn" gets the title
				// "Station\n\nHymn"; an empty song title leaves only "Station".
				activity.trackInfoTitle = item.getTitle() + lineSep + lineSep + streaminfo.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Server statistics, one per line
			StringBuilder info = new StringBuilder();
			final int activeListeners;
			// A status of 0 reads as offline; every other value reads as online.
			if (streaminfo.getStatus() != 0) {
				activeListeners = R.string.metadata_status_online;
			} else {
				activeListeners = R.string.metadata_status_offline;
			}
			info.append(activity.getString(activeListeners));
			info.append(lineSep);
			info.append(activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())));
			info.append(lineSep);
			info.append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streaminfo.getPeakListeners())));
			info.append(lineSep);
			info.append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streaminfo.getMaxListeners())));
			info.append(lineSep);
			info.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(streaminfo.getBitrate())));
			activity.trackInfoShoutcast = info.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		// The fields are pushed to the views first, then showingTrackInfo is set and the state
		// prepared, before dialog 2 is requested.
		Audio29074.updateTrackInfoFields(activity);
		activity.showingTrackInfo = true;
		Audio29074.prepareTrackInfo(activity);
		activity.showDialog(2);
		String s = "7.html";
		Analytics.trackEvent("Audio", "Show Track Info", s);
	}

	final Audio29074 activity;
	final AudioItem item;
}
