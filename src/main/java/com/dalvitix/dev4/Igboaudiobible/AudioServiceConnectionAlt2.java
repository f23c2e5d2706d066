package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds AudioListActivity to the local AudioService and reconciles the playlists.
 */
final class AudioServiceConnectionAlt2 implements ServiceConnection {
		
		AudioServiceConnectionAlt2(Audio29070 f) {
			super();
			audio = f;
		}
		
		final Audio29070 audio;
		
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			
			// The cast requires a same-process LocalBinder.
			audio.audioService = (AudioService) ((LocalBinder)service).getService();
			audio.serviceBound = true;
			
			audio.refreshSeekBar();
			
			//after we connect, check state, if its paused, display pause button
			if (audio.audioService.getState() == PlaybackState.Paused) {
				// A paused service shows the pause button right after connecting.
				Audio29070.blinkCurrentTimeLabel(audio);
			}
			
			if (audio.playlist != null && audio.audioService != null) {
				
				Playlist currentPlaylist = audio.audioService.getPlaylist();
				
				//if the service has no playlist,
				//set the service to our current playlist and select the first track
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					
					// A missing or empty service playlist is replaced by ours, starting at index
					// 0.
					audio.audioService.setPlaylist(audio.playlist);
					
					audio.audioService.setPlayerType(0);
					
					audio.audioService.setResumePending(false);
					
				}
				else {
					
					// If syncWith finds new data, the service's playlist becomes ours and the
					// adapter's. Selection resets to track 0.
					boolean playbackSync = audio.playlist.isSamePlaylist(currentPlaylist);
					
					//if we found new data to sync
					if (playbackSync) {
						
						//set data-object playlist = playing playlist
						audio.playlist = currentPlaylist;
						//select the first track
						audio.audioService.setPlayerType(0);
						audio.audioService.setResumePending(false);
						//hand the playing playlist to the adapter
						PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
						
					}
					
				}
				
				// pendingPlaybackSync defers play-state sync until the service is bound.
				if (audio.pendingPlaybackSync == true) {
					
					Audio29070.playFirstTrack(audio);
					audio.pendingPlaybackSync = false;
					
				}
				
			}
			
			//refresh counts
			Audio29070.updateModeIndicators(audio);
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears only the bound flag; audioService still references the old service.
			audio.serviceBound = false;
		}
		
	}
