/*
 * Fills Audio29056's track info fields from stream metadata and opens dialog 2: the title comes
 * from the item, with the song title appended when present, and trackInfoShoutcast gets a status
 * and listener summary. Artist, album and year are always blanked.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class StreamTrackInfoListener implements StreamInfoListener {

	@Override
	public final void onStreamInfo(StreamInfo metadata) {
		audio.removeDialog(3);
		Audio29056.clearPendingTrackInfoItem(audio);
		// StreamInfo.empty() is compared by reference, so only that exact instance counts as no
		// metadata.
		if(metadata != null && metadata != StreamInfo.empty())
		{
			String separator = System.getProperty("line.separator");
			// Example: item Genesis with song Chapter 1 gives Genesis, a blank line, then Chapter
			// 1.
			if(metadata.getSongTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			else
				audio.trackInfoTitle = item.getTitle();
			// Five lines joined by the line separator with none trailing: online when getStatus is
			// nonzero, else offline, then current and unique listeners, peak, max and bitrate.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(separator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		Audio29056.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		Audio29056.clearTrackInfoLoader(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

	StreamTrackInfoListener(Audio29056 audio1, AudioItem audioItem) {
		audio = audio1;
		item = audioItem;
	}

	final Audio29056 audio;
	final AudioItem item;
}
