package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles its playlist with the service's when
 * connected.
 */
final class PlaybackServiceConnectionAlt implements ServiceConnection {
	PlaybackServiceConnectionAlt(Audio29075 paramAudio) {
		activity = paramAudio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder holding an AudioService; anything else throws
		// ClassCastException.
		activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio29075.refreshUi();
		// A service that is already paused at bind time gets the paused UI.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio29075.handlePaused(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// Hand our playlist to the service when it has none yet
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setTrackIndex(0);
				activity.audioService.setPlaylistKey(Audio29075.getPlaylistKey());
			}
			else if (activity.playlist.matches(playlist)) {
				activity.playlist = playlist;
				activity.audioService.setTrackIndex(0);
				activity.audioService.setPlaylistKey(Audio29075.getPlaylistKey());
				Audio29075.getPlaylistKey();
				PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			Audio29075.getPlaylistKey();
			if (activity.pendingPlaylistSync) {
				Audio29075.syncPlaylistState(activity);
				Audio29075.syncCacheState(activity);
			}
		}
		// Runs even when the activity has no playlist.
		Audio29075.onServiceReady(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}

	final Audio29075 activity;
}
