/*
 * Handles the playlist manager's broadcasts for the activity. After a load or an expansion it
 * takes the manager's current playlist and applies the repeat and shuffle modes from preferences.
 * It then hands the playlist to the service and redraws the list and the mode icons; after a load
 * it also saves the playlist. When a load fails, it asks for an expansion instead. An expansion,
 * or an expansion error, hides the refresh progress, and saved broadcasts cause no action.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29076$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio29076 activity;

	public Audio29076$PlaylistManagerReceiver(Audio29076 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Playlist playlist;
		RepeatMode repeat;
		PlaylistMode mode;
		boolean playlistAttached;
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced. It is false with no service,
			// true when the service has no playlist, and otherwise true only if the service's
			// playlist matches the activity's old one.
			AudioService service = activity.audioService;
			if (service == null) {
				playlistAttached = false;
			} else if (service.getPlaylist() == null) {
				playlistAttached = true;
			} else {
				playlistAttached = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
			// The modes are read from preferences, so a newly loaded playlist takes the modes last
			// chosen in the activity rather than its own.
			repeat = activity.getRepeatMode();
			mode = activity.getShuffleMode();
			// The manager hands results over through a static current playlist. When it is null,
			// the load path changes nothing.
			playlist = Audio29076_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// This publishes the playlist as the manager's current one and asks the manager to
				// write it to the playlist file.
				activity.savePlaylist();
				if (playlistAttached) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.updateSeekBar();
				// When the service is paused on this playlist, the ticker starts, just as a Paused
				// state broadcast would start it.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			AudioService service = activity.audioService;
			if (service == null) {
				playlistAttached = false;
			} else if (service.getPlaylist() == null) {
				playlistAttached = true;
			} else {
				playlistAttached = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			}
			repeat = activity.getRepeatMode();
			mode = activity.getShuffleMode();
			playlist = Audio29076_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIcon(activity.getShuffleMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				if (playlistAttached) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if (!"com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			if ("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.ERROR".equals(action)) {
				String plSettingsStr = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
				if (plSettingsStr != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING has a case,
					// so other statuses are ignored.
					PlaylistStatus plStatus = PlaylistStatus.valueOf(plSettingsStr);
					switch (plStatus) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
					}
				}
			}
		}
	}
}
