/*
 * Reacts to the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given the stored repeat and
 * shuffle modes. It is then synced to the audio service, bound to the list and shown in the
 * indicator icons. A load that finds nothing starts an expansion. An expansion result or an
 * expansion error hides the refresh spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29051$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio29051 activity;

	public Audio29051$PlaylistManagerReceiver(Audio29051 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced: true when the service has no
			// playlist or holds the one now shown, and only then is the service switched to the
			// new list.
			boolean needUpdate = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			// The manager hands its result over through a static slot; a null result leaves the
			// list being shown untouched.
			Playlist loaded = Audio29051_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				// Modes come from the stored preferences, not from the loaded file, so the user's
				// last choice survives a reload.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistAdapter(activity.getListView());

				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				
				// Only this branch saves the list back, by handing it to the manager again.
				activity.savePlaylist();
				
				if (needUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.updateSeekBar();
				// A paused service restarts the progress timer here, since updateSeekBar does not
				// start it.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressUpdater != null) activity.progressUpdater.start();
					}
				}
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list was usable, so the activity builds one from its resource arrays.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean needUpdate = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist loaded = Audio29051_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				
				if (needUpdate) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}

			// Placed outside the null check so the spinner is hidden whether or not a playlist
			// came back.
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown name; only ERROR_EXPANDING has handling, and other
				// statuses leave the screen as it is.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
				
			}
		}
	}
}
