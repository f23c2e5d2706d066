package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio29069 to the in-process AudioService and reconciles the playlists.
 */
final class AudioServiceConnection6 implements ServiceConnection {
		
		AudioServiceConnection6(Audio29069 f) {
			super();
			audio = f;
		}
		
		final Audio29069 audio;
		
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			
			// The cast works only for a local, same-process binder.
			audio.audioService = (AudioService) ((LocalBinder)service).getService();
			audio.serviceBound = true;
			
			audio.refreshSeekBar();
			
			Audio29069.isDebugButtonState();
			//after we connect, check state, if its paused, blink the current time
			if (audio.audioService.getState() == PlaybackState.Paused) {
				audio.startProgressTracker();
			}
			
			if (audio.playlist != null && audio.audioService != null) {
				
				Playlist currentPlaylist = audio.audioService.getPlaylist();
				
				//if the service has no playlist,
				//set the service to our current playlist and select the first track
				if (currentPlaylist == null || currentPlaylist.size() == 0) {
					
					// An empty or missing service playlist gets ours, starting at track 0.
					audio.audioService.setPlaylist(audio.playlist);
					
					audio.audioService.setPlayerType(0);
					
					audio.audioService.setResumePending(Audio29069.isDebugTrackMap());
					
				}
				else {
					
					// When syncWith reports new data, the activity adopts the service's playlist.
					// Selection then returns to the first track.
					boolean playbackSync = audio.playlist.isSamePlaylist(currentPlaylist);
					
					//if we found new data to sync
					if (playbackSync) {
						
						//set data-object playlist = playing playlist
						audio.playlist = currentPlaylist;
						//select the first track
						audio.audioService.setPlayerType(0);
						audio.audioService.setResumePending(Audio29069.isDebugTrackMap());
						Audio29069.isDebugTrackMap();
						//hand the playing playlist to the adapter
						PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(currentPlaylist);
						}
						
					}
					
				}
				
				Audio29069.isDebugTrackMap();
				// needsSync defers play-state sync until the service is available.
				if (audio.needsSync == true) {
					
					audio.syncPlayState();
					audio.setMapHolderModel();
					
				}
				
			}
			
			//refresh counts
			audio.updatePlaylistCount();
			
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; the audioService reference is kept.
			audio.serviceBound = false;
		}
		
	}
