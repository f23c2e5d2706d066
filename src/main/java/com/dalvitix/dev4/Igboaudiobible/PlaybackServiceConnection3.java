/*
 * Binds Audio29074 to the playback service. On connect it stores the service, refreshes the seek
 * bar and handles a paused state. It then reconciles playlists: the activity's playlist is handed
 * over if the service has none, or the service's own instance is adopted if both are the same
 * playlist. Finally it runs pending syncs and calls onServiceReady. On disconnect only the bound
 * flag is cleared.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
	PlaybackServiceConnection3(Audio29074 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		// The paused state needs separate handling because no playing-state progress loop would be
		// running.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio29074.handlePaused(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// Hand our playlist to the service when it has none yet
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				activity.audioService.setResumePending(false);
			} else if (activity.playlist.isSamePlaylist(playlist)) {
				activity.playlist = playlist;
				activity.audioService.setPlayerType(0);
				activity.audioService.setResumePending(false);
				PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
				if (playlistadapter != null) {
					playlistadapter.setPlaylist(playlist);
				}
			}
			// autoPlayPending is read here but not cleared by this callback.
			if (activity.autoPlayPending) {
				Audio29074.syncPlaylistState(activity);
				Audio29074.syncCacheState(activity);
			}
		}
		Audio29074.onServiceReady(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// audioService still holds the old reference after this; only serviceBound tells whether
		// it is usable.
		activity.serviceBound = false;
	}

	final Audio29074 activity;
}
