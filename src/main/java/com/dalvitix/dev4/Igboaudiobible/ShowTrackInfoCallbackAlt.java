/*
 * Builds the Audio29070 track-info dialog from a stream-info result. After removing dialog 3 and
 * calling clearTrackInfo, it sets the title and stream status from the result, blanks artist,
 * album and year, and takes the description from the AudioItem. It then updates the views, marks
 * track info as showing, refreshes it and shows dialog 2.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ShowTrackInfoCallbackAlt implements StreamInfoListener {
		
		ShowTrackInfoCallbackAlt(Audio29070 f, AudioItem g) {
			super();
			audio = f;
			item = g;
		}
		
		final Audio29070 audio;
		final AudioItem item;
		
		@Override
		public void onStreamInfo(StreamInfo result) {
			
			audio.removeDialog(3);
			
			Audio29070.clearTrackInfo(audio);
			
			// Null and the identical empty placeholder both fall to the plain item title with no
			// status text.
			if (result != null && !(result == StreamInfo.empty())) {
				
				String linebreak = System.getProperty("line.separator");
				
				if (result.getSongTitle().length() > 0) {
					audio.trackInfoTitle = item.getTitle() + linebreak + linebreak + result.getSongTitle();
				}
				else {
					audio.trackInfoTitle = item.getTitle();
				}
				
								
				// Status reads online for any non-zero value; each part comes from a formatted
				// string resource, separated by the platform line separator.
				audio.trackInfoShoutcast = (result.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + linebreak
										   + audio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + linebreak
										   + audio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + linebreak
										   + audio.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + linebreak
										   + audio.getString(R.string.metadata_bitrate, result.getBitrate());
				
								
			}
			else {
				audio.trackInfoTitle = item.getTitle();
				audio.trackInfoShoutcast = "";
			}
			
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
			
			audio.trackInfoDescription = item.getDescription();
			
			Audio29070.updateTrackInfoViews(audio);
			
			audio.showingTrackInfo = true;
			
			Audio29070.refreshTrackInfo(audio);
			
			audio.showDialog(2);
			
			Analytics.trackEvent("Audio", "Show Track Info", "7.html");
			
		}
		
	}
