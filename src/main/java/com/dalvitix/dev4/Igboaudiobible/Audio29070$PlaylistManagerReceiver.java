/*
 * Reacts to the playlist manager's broadcasts for the Audio29070 screen. A loaded or expanded
 * playlist replaces the activity's own, takes the repeat and shuffle modes stored in preferences,
 * is attached to the service and shown in the list and the mode indicators; only a loaded one is
 * saved back. A not-loaded result starts an expansion, and the expansion's success or
 * ERROR_EXPANDING failure stops the refresh spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29070$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio29070 activity;
	
	public Audio29070$PlaylistManagerReceiver(Audio29070 activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old
			// playlist; a service with no playlist counts as a match.
			boolean isThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio29070_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {
				// The manager's playlist is given the modes read from shared preferences, so a
				// reload keeps the user's repeat and shuffle choice.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				Audio29070.attachPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				Audio29070.updateModeIndicators(activity);
				activity.savePlaylist();
				
				// The new object and player type 0 go to the service only when it was on this
				// playlist or on none, so playback of another playlist is not taken over.
				if (isThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				
				activity.refreshSeekBar();
				
				// A paused track on this playlist restarts the blinking time label, which the
				// reload does not do by itself.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					Audio29070.blinkCurrentTimeLabel(activity);
				}
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing was stored, so the playlist is rebuilt from resources; the answer comes back
			// as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio29070_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				Audio29070.attachPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				Audio29070.updateModeIndicators(activity);
				
				if (isThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			
			if (status != null) {
				// valueOf throws on an unrecognised status name; only ERROR_EXPANDING changes the
				// UI, hiding the spinner that expandPlaylist started.
				PlaylistStatus status2 = PlaylistStatus.valueOf(status);
				
				switch (status2) {
					case ERROR_EXPANDING :
						activity.hideRefreshProgress();
						break;
					default :
						break;
				}
			}
		}
	}
}
