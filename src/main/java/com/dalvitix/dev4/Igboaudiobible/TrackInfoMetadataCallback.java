/*
 * Builds stream track info from a StreamInfo result. It removes dialog 3 and clears the old
 * fields, then sets the title and a listener summary when metadata exists, or just the item title
 * otherwise. It leaves artist, album and year empty, takes the description from the item, then
 * updates the views, sets showingTrackInfo, refreshes, shows dialog 2 and logs an event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class TrackInfoMetadataCallback
  implements StreamInfoListener
{
	final AudioItem item;
	final Audio29073 audio;

	TrackInfoMetadataCallback(Audio29073 audioRef, AudioItem item) {
		this.audio = audioRef;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo metadata) {
		audio.removeDialog(3);
		Audio29073.clearTrackInfo(audio);

		 boolean noMetadata = true;

		// Both null and the shared empty StreamInfo, compared by reference, count as having no
		// metadata.
		if(metadata != null && metadata != StreamInfo.empty())
			noMetadata = false;

    String line = System.getProperty("line.separator");

		if(noMetadata) {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		} else {
			String status = "";
			// Any nonzero status reads as online, and zero reads as offline.
			if(metadata.getStatus() != 0)
				status = audio.getString(R.string.metadata_status_online);
			else
				status = audio.getString(R.string.metadata_status_offline);
      int current = metadata.getCurrentListeners();
      int total = metadata.getUniqueListeners();
			// A song title is added after a blank line: item title T and song S give T, an empty
			// line, then S.
			if(metadata.getSongTitle().length() > 0)
				audio.trackInfoTitle = (new StringBuilder())
				  .append(item.getTitle()).append(line).append(line)
				  .append(metadata.getSongTitle()).toString();
			else
				audio.trackInfoTitle = item.getTitle();

			// Five lines joined by the platform separator: status, then current and unique
			// listeners, peak, max and bitrate, each from a format string resource.
			audio.trackInfoShoutcast = (new StringBuilder())
			  .append(status).append(line)
			  .append(audio.getString(R.string.metadata_current_listeners,
			    Integer.valueOf(current), Integer.valueOf(total)
			  ))
			  .append(line)
			  .append(audio.getString(R.string.metadata_peak_listeners,
			    Integer.valueOf(metadata.getPeakListeners())))
			  .append(line)
			  .append(audio.getString(R.string.metadata_max_listeners,
			    Integer.valueOf(metadata.getMaxListeners())))
			  .append(line)
			  .append(audio.getString(R.string.metadata_bitrate,
			    Integer.valueOf(metadata.getBitrate()))).toString();
		}

		// Streams never fill artist, album or year.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		Audio29073.updateTrackInfoViews(audio);
		audio.showingTrackInfo = true;
		Audio29073.refreshTrackInfo(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
