/*
 * Binds Audio29075 to the playback service. On connect it stores the service, refreshes the seek
 * bar and starts the progress timer when paused. It then shares or adopts the playlist, plays the
 * first track if a sync is pending, and refreshes the indicators. If the service already holds a
 * different non-empty playlist, each side keeps its own.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
	PlaybackServiceConnectionAlt(Audio29075 audio) {
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio29075.startProgressTimer(activity);
		}
		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// Hand our playlist to the service when it has none yet
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				// The service's resume-pending flag takes the value returned by
				// Audio29075.isInitialDisplay.
				activity.audioService.setResumePending(Audio29075.isInitialDisplay());
			}
			else if (activity.playlist.isSamePlaylist(playlist)) {
				activity.playlist = playlist;
				activity.audioService.setPlayerType(0);
				activity.audioService.setResumePending(Audio29075.isInitialDisplay());
				Audio29075.isInitialDisplay();
				PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			Audio29075.isInitialDisplay();
			// playFirstTrack runs before clearPlaylistSync, so the pending flag is still set while
			// the first track starts.
			if (activity.pendingPlaylistSync) {
				Audio29075.playFirstTrack(activity);
				Audio29075.clearPlaylistSync(activity);
			}
		}
		Audio29075.refreshIndicators(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// The audioService reference is kept; only serviceBound signals the loss.
		activity.serviceBound = false;
	}

	final Audio29075 activity;
}
