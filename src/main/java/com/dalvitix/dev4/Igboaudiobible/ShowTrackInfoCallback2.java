/*
 * Builds the Audio29069 track-info dialog from a stream-info result. It removes dialog 3, takes
 * the title and a stream-status block from the result when there is one, blanks artist, album and
 * year, and takes the details from the AudioItem. It then builds the message, reschedules the
 * dismissal, shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class ShowTrackInfoCallback2 implements StreamInfoListener {
		
		ShowTrackInfoCallback2(Audio29069 f, AudioItem g) {
			super();
			audio = f;
			item = g;
		}
		
		final Audio29069 audio;
		final AudioItem item;
		
		@Override
		public void onStreamInfo(StreamInfo result) {
			
			audio.removeDialog(3);
			
			audio.cancelScheduledInfoDialog();
			
			// The empty placeholder is matched by identity, so it is handled like null and gives
			// just the item title.
			if (result != null && !(result == StreamInfo.empty())) {
				
				String linebreak = System.getProperty("line.separator");
				
				if (result.getSongTitle().length() > 0) {
					// A non-empty song title follows a blank line, giving the item title, an empty
					// line, then the song title.
					audio.trackInfoTitle = item.getTitle() + linebreak + linebreak + result.getSongTitle();
				}
				else {
					audio.trackInfoTitle = item.getTitle();
				}
				
								
				// Five lines joined by the platform separator: online when status is non-zero and
				// offline otherwise, current and unique listeners, peak, maximum, then bitrate.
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
			
			audio.trackInfoDetails = item.getDescription();
			
			audio.setInfoDialogMessageText();
			
			audio.showingTrackInfo = true;
			
			audio.scheduleDismissInfoDialog();
			
			audio.showDialog(2);
			
			Analytics.trackEvent("Audio", "Show Track Info", "7.html");
			
		}
		
	}
