/*
 * Applies the playlist manager service's broadcasts to the Audio29068 screen. A load or expansion
 * result replaces the screen's playlist with the manager's current one, reapplies the stored
 * shuffle and repeat modes, passes the list to the audio service and redraws the list and the
 * indicators; a loaded list is also saved back. A failed load starts an expansion, and an
 * expansion result or expansion error hides the spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29068$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio29068 activity;

	public Audio29068$PlaylistManagerReceiver(Audio29068 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, so it compares against the old list: true
			// when the service is bound with no playlist or with this one, false when the service
			// is unbound.
			boolean playing = activity.audioService != null ? (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist) : true) : false;
			// Modes are read from preferences before the swap and pushed onto the loaded list, so
			// the user's choice overrides whatever modes the loaded list carried.
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode shuffle = activity.getShuffleMode();
			// get the playlist from the playlist manager
			Playlist loadedPlaylist = Audio29068_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);
				activity.syncServicePlaylist(activity.playlist);
				// update the list/adapter
				activity.updateList(activity.getListView());
				// update the shuffle and repeat indicators
				activity.updateModeIndicators();
				activity.savePlaylist();
				if (playing) {
					// syncServicePlaylist can return without handing the list over, so a service
					// that was playing the old list is given the new one here as well; playing is
					// only true when audioService is non-null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.refreshSeekBar();
				// Reloading does not restart the blinking time, so a paused service gets it back
				// here.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startProgressTracker();
				}
			}
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved list, so it is rebuilt from the resource arrays; the answer comes
			// back as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = activity.audioService != null ? (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist()
					.isSamePlaylist(activity.playlist) : true) : false;
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode shuffle = activity.getShuffleMode();
			Playlist loadedPlaylist = Audio29068_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// Hidden even when the manager had no playlist to give.
			activity.hideProgressIndicator();
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stringExtra = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			if (stringExtra != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(stringExtra);
				switch (status) {
				// Only an expansion error hides the spinner; other error statuses leave it
				// showing.
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
