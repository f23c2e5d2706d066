/*
 * Connects the playback service to the Audio29068 screen. On connect it stores the service,
 * refreshes the seek bar and restarts progress tracking if playback is paused. It then reconciles
 * the screen's playlist with the service's. A non-empty service playlist that matches is adopted
 * by the screen. An empty or missing one is replaced by the screen's list. A pending needsSync
 * then starts the first track.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29068ServiceConnection
implements ServiceConnection {

	final Audio29068 activity;

	Audio29068ServiceConnection(final Audio29068 audio) {

		activity = audio;

	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder binder) {

		activity.audioService = (AudioService) ((LocalBinder)binder).getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();
		if (activity.audioService.getState() == PlaybackState.Paused) {

			activity.startProgressTracker();

		}

		if (activity.playlist != null && activity.audioService != null) {

			final Playlist update = activity.audioService.getPlaylist();

			if (update != null && update.size() != 0) {

				// A non-empty service playlist that does not match is left alone, and the screen
				// keeps its own list without pushing it.
				if (activity.playlist.isSamePlaylist(update)) {

					activity.playlist = update;
					activity.audioService.setPlayerType(0);
					activity.audioService.setResumePending(false);

					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {

						adapter.setPlaylist(update);

					}

				}

			} else {

				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				activity.audioService.setResumePending(false);

			}


			// needsSync is cleared after playTrack(0), so a later reconnect does not restart from
			// the first track.
			if (activity.needsSync) {

				activity.playTrack(0);
				activity.needsSync = false;

			}

		}

		activity.updateModeIndicators();

	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {

		// Only the flag is cleared here; audioService still holds its last reference.
		activity.serviceBound = false;

	}

}
