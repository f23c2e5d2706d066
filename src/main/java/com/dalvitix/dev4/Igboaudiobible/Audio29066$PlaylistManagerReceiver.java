/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the stored shuffle and repeat modes, is merged into the
 * audio service and shown in the list; a missing saved playlist starts an expansion, and an
 * expansion error hides the refresh progress. It works on the activity's package-private fields
 * and helpers and on the playlist published through Audio29066_PlaylistManager.getCurrentPlaylist.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29066$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Audio29066 activity;

	public Audio29066$PlaylistManagerReceiver(Audio29066 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	if ("com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced: true when a bound service has no playlist
            // or holds the same playlist as the activity's old one, and only then is the service
            // switched to the new copy.
            boolean syncPlaylist =
            	(this.activity.audioService != null)
		            	&& ((this.activity.audioService.getPlaylist() == null)
		            			|| (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            // Modes are read from stored preferences before the swap and copied onto the new
            // playlist, so the loaded copy follows the user's current settings.
            RepeatMode repeatMode =
            	this.activity.getRepeatMode();
			PlaylistMode playlistMode =
				this.activity.getPlaylistMode();

        	// The playlist is loaded
            Playlist newPlaylist =
            	Audio29066_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the activity unchanged.
			if (newPlaylist != null) {
               	this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
            	this.activity.playlist.setPlaylistMode(playlistMode);
            	// Set up player
				this.activity.mergePlaylist(this.activity.playlist);
				// After mergePlaylist has lined up the service, the list adapter is pointed at the
				// new playlist and both indicators are redrawn from the stored modes.
				this.activity.updateListAdapter(this.activity.getListView());
				
				this.activity.updateShuffleIndicator(
					this.activity.getPlaylistMode());
				this.activity.updateRepeatIndicator(
						this.activity.getRepeatMode());
				// Only this branch calls savePlaylist; the expanded branch does not, since
				// expandPlaylist already sends SAVE_AFTER_EXPANDING with its request.
				this.activity.savePlaylist();									
				// Only when syncPlaylist holds is the service told to use the new playlist with
				// player type 0.
				if (syncPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setPlayerType(0);
				}
            	this.activity.updateSeekBar();
            	// If this playlist is paused in the service, the progress timer is restarted,
            	// matching what a Paused state broadcast does.
            	if ((this.activity.audioService != null) 
            			&& (this.activity.isPlaylistPlaying())
            			&& (this.activity.audioService.getState()
            				== PlaybackState.Paused)) {
            		if (this.activity.progressUpdater != null) {
            			this.activity.progressUpdater.start();
            		}                         		
            	}
			}
    	} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No stored playlist could be loaded, so expand it
    		this.activity.expandPlaylist();
    	} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same pre-replacement check as in the loaded branch.
            boolean syncPlaylist =
            	(this.activity.audioService != null)
    		            	&& ((this.activity.audioService.getPlaylist() == null)
    		            			|| (this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
            
            RepeatMode repeatMode =
            	this.activity.getRepeatMode();
			PlaylistMode playlistMode =
				this.activity.getPlaylistMode();

            // The playlist is expanded
            Playlist newPlaylist =
            	Audio29066_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
               	this.activity.playlist = newPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
	        	this.activity.playlist.setPlaylistMode(playlistMode);
	        	// Set up player
				this.activity.mergePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateShuffleIndicator(
						this.activity.getPlaylistMode());
				this.activity.updateRepeatIndicator(
						this.activity.getRepeatMode());
				if (syncPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setPlayerType(0);							
				}
			}				
			// The progress indicator is hidden even when no playlist was published, so every
			// expansion report ends the spinner.
			this.activity.hideProgressIndicator();
    	} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.ERROR".equals(action)) {
    		// Only ERROR_EXPANDING is acted on; other statuses and a missing STATUS extra change
    		// nothing, while a name that is not a PlaylistStatus constant makes valueOf throw.
    		String statusStr = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
    		if (statusStr != null) {
	    		PlaylistStatus status =
	    			PlaylistStatus.valueOf(statusStr);
				switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideProgressIndicator();
					break;
				}    			
    		}
    	}
    }	
}
