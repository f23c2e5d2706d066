/*
 * Runnable that removes dialog 3, resets the info-dialog timers, fills the Audio29069 track-info
 * fields from the AudioItem alone, then shows dialog 2 and logs an "Error (AssetFileDescriptor)"
 * analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class AssetErrorRunnable implements Runnable {
	
	AssetErrorRunnable(Audio29069 f, AudioItem g) {
		super();
		audio = f;
		item = g;
	}
	
	final Audio29069 audio;
	final AudioItem item;
	
	@Override
	public void run() {
		
		audio.removeDialog(3);
		
		audio.cancelScheduledInfoDialog();
		
		audio.scheduleDismissInfoDialog();
		
		audio.trackInfoTitle = item.getTitle();
		// No metadata is read here, so artist, album, year and stream status are blanked rather
		// than left over from an earlier track.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDetails = item.getDescription();
		
		audio.setInfoDialogMessageText();
		
		audio.showingTrackInfo = true;
		
		audio.showDialog(2);
		
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
				
	}
	
}
