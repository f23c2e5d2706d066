/*
 * Builds the Audio29069 track-info dialog from file metadata: it removes dialog 3, copies artist,
 * album and year, builds the message text, marks track info as showing, reschedules the dismissal,
 * shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class MediaMetadataCallback4 implements TrackInfoListener {
	
	MediaMetadataCallback4(Audio29069 f, AudioItem g) {
		super();
		audio = f;
		item = g;
	}
	
	final Audio29069 audio;
	final AudioItem item;

	@Override
	public void onMetadata(MediaMetadata metadata) {
		
		audio.removeDialog(3);
		
		audio.cancelScheduledInfoDialog();
		
		audio.trackInfoTitle = item.getTitle();
		
		// A null result still shows the dialog, with those three fields empty.
		if (metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		audio.trackInfoShoutcast = "";
				
		audio.trackInfoDetails = item.getDescription();
		
		audio.setInfoDialogMessageText();
		
		audio.showingTrackInfo = true;
		
		audio.scheduleDismissInfoDialog();
		
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
		
	}
	
}
