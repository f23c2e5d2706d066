package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

	final Audio29067 audio; 
	
	AudioServiceConnection4(Audio29067 audio) {
		this.audio = audio; 
	}
	
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioService, otherwise this
		// throws ClassCastException.
		audio.audioService = ((AudioService) ((ServiceBinder) service).getService());
		audio.serviceBound = true;
		audio.updateSeekBar();


		// if the audio service is paused
		// show that the player is paused 
		if (audio.audioService.getState() == PlaybackState.Paused) {
			audio.progressTimer.start();
		}
		
		// set the playlist 
		if (audio.playlist != null && audio.audioService != null) {
			// playlist is set so need to set the 
			// service playlist to be the same 
			Playlist servicePlaylist = audio.audioService.getPlaylist(); 
			// If the service playlist is missing or empty, the activity's playlist is pushed to
			// the service from index 0.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// service playlist is empty 
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
		        audio.audioService.setResumePending(false);
			} else {
				// When the two differ the service playlist wins: the activity and its adapter
				// adopt it and the index resets to 0.
				if (audio.playlist.isSamePlaylist(servicePlaylist) == true) {
					// show the service playlist 
					audio.playlist = servicePlaylist; 
					audio.audioService.setPlayerType(0);
			        audio.audioService.setResumePending(false);
					PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				} 
			}		
			
			// restore the playback state of the activity 
			if (audio.initialSelectionPending) {
				audio.playTrack(0);
				audio.initialSelectionPending = false;
			}
		}

		// force an update on the cache in case any files 
		// were downloaded without the added security of the CacheService  
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	public void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared; the audioService reference is kept.
		audio.serviceBound = false;	
	}
}
