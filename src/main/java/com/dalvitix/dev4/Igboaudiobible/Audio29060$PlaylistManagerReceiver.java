/*
 * Applies the playlist manager service's results to the owning activity. LOADED and EXPANDED both
 * adopt the manager's current playlist, carry over the repeat and shuffle modes from preferences,
 * sync the playlist into the audio service, and redraw the list and the indicators. LOADED also
 * saves the playlist and may restart a paused sleep timer; EXPANDED also hides the refresh
 * spinner. NOT_LOADED falls back to expanding the playlist from resources, and that expansion
 * reports back here as EXPANDED. An ERROR with the ERROR_EXPANDING status hides the spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29060$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio29060 activity;
		
		public Audio29060$PlaylistManagerReceiver(Audio29060 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, so it compares the service's list
				// with the old playlist. It is also true when the service holds no playlist. Only
				// in that case does the service receive the new list directly further down.
				boolean playlistMatch = activity.audioService != null 
						&& (activity.audioService.getPlaylist() == null 
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				
				// The manager hands the playlist over through this static accessor. A null result
				// leaves the activity's current playlist untouched.
				Playlist newPlaylist = 
						Audio29060_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.syncServicePlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					activity.savePlaylist();

					if (playlistMatch) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}
	
					activity.updateSeekBar();
					
					if (activity.audioService != null) {
						// The timer is restarted only when the service is paused on this same
						// playlist, which matches the Paused case in the audio service receiver.
						if (activity.isPlayingPlaylist()) {
							if (activity.audioService.getState() == PlaybackState.Paused) {
						    	if (activity.sleepTimer != null) {
						    		activity.sleepTimer.start();
	            				}
	                		}
	                	}
					}
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean playlistMatch = activity.audioService != null 
						&& (activity.audioService.getPlaylist() == null 
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				
				Playlist newPlaylist = 
						Audio29060_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.syncServicePlaylist(activity.playlist);
					
					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					
					if (playlistMatch) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(0);
					}
				}
				
				// The spinner is hidden even when no playlist came back.
				activity.hideRefreshProgress();
			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.ERROR".equals(action)) {
    			String statusString = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
    			
    			if (statusString != null) {
	    			// valueOf throws if the STATUS extra is not a PlaylistStatus constant name.
	    			PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	    			switch (status) {
	    	        case ERROR_EXPANDING:
	    	        	activity.hideRefreshProgress();
	    	            break;
	    	        default:
	    	        	break;
	    	        }
    			}
			}
		}
	}
