package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist-manager results. LOADED and EXPANDED install the manager's playlist in the same
 * way, except that LOADED also saves it and refreshes the seek bar, while EXPANDED always hides
 * the spinner.
 */
public class Audio29064$PlaylistManagerReceiver extends
		BroadcastReceiver {

	final Audio29064 owner;

	public Audio29064$PlaylistManagerReceiver(Audio29064 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before owner.playlist is replaced, so the service's playlist is compared
			// with the old local playlist.
			boolean playAfterSwap = (owner.audioService != null)
					&& (owner.audioService.s() == null || owner.audioService.s()
							.b(owner.playlist));

			// The stored modes override whatever the loaded playlist carries.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();

			Playlist playlist = Audio29064_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.a(repeatMode);
				owner.playlist.a(playlistMode);

				if (owner.audioService != null) {
					Playlist task = owner.playlist;
					if (task != null) {
						boolean attach = true;
						Playlist oldStreamingPlaylist = owner.audioService.s();
						// With no service playlist, the new one is attached. When the service's
						// playlist is a different object that matches b(task), the current index
						// is carried over: it is kept when the service's item is still at that
						// index, and otherwise looked up by item and then by b(). When the
						// service's playlist does not match, attach stays false and the service
						// keeps it.
						if (oldStreamingPlaylist != null) {
							Playlist.n();
							if (!oldStreamingPlaylist.a((Object) owner.playlist)) {
								if (oldStreamingPlaylist.b(task)) {
									int index = oldStreamingPlaylist.j();
									boolean sameTrack = false;
									if (index != -1) {
										sameTrack = AudioItem.a(oldStreamingPlaylist.b(index),
												owner.audioService.y());
									}
									if (!sameTrack) {
										AudioItem audioItem = owner.audioService
												.y();
										if (audioItem != null) {
											index = task.a(audioItem);
											if (index == -1) {
												index = task.a(audioItem.b());
											}
										}
										else {
											index = -1;
										}
									}
									// The index is applied only when e(index) accepts it. -1 from
									// a failed lookup leaves the selection unchanged.
									if (task.e(index)) {
										task.c(index);
									}
								}
								else {
									attach = false;
								}
							}
							if (attach) {
								// The new playlist takes the service's current playback state.
								task.a(owner.audioService.t());
							}
						}
						if (attach) {
							owner.audioService.a(task);
							owner.audioService.a(0);
						}
					}
				}

				owner.bindListAdapter(owner.getListView());

				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());

				// The JSON file is rewritten straight after loading.
				owner.savePlaylist();

				if (playAfterSwap) {
					owner.audioService.a(owner.playlist);
					owner.audioService.a(0);
				}

				owner.updateSeekBar();
				if ((owner.audioService != null) && owner.isPlayingPlaylist()) {
					if (owner.audioService.t() == PlaybackState.Paused) {
						if (owner.progressUpdater != null) {
							owner.progressUpdater.a();
						}
					}
				}
			}
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When no saved playlist can be loaded, the playlist is built from the resource arrays
			// instead.
			owner.expandPlaylist();
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Read before owner.playlist changes, exactly as in the PLAYLIST_LOADED branch.
			boolean playAfterSwap = (owner.audioService != null)
					&& ((owner.audioService.s() == null) || (owner.audioService.s()
							.b(owner.playlist)));

			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();

			Playlist playlist = Audio29064_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.a(repeatMode);
				owner.playlist.a(playlistMode);

				if (owner.audioService != null) {
					Playlist task = owner.playlist;
					if (task != null) {
						boolean attach = true;
						Playlist oldStreamingPlaylist = owner.audioService.s();
						if (oldStreamingPlaylist != null) {
							Playlist.n();
							if (!oldStreamingPlaylist.a((Object) owner.playlist)) {
								if (oldStreamingPlaylist.b(task)) {
									int index = oldStreamingPlaylist.j();
									boolean sameTrack = false;
									if (index != -1) {
										sameTrack = AudioItem.a(oldStreamingPlaylist.b(index),
												owner.audioService.y());
									}
									if (!sameTrack) {
										AudioItem audioItem = owner.audioService
												.y();
										if (audioItem != null) {
											index = task.a(audioItem);
											if (index == -1) {
												index = task.a(audioItem.b());
											}
										}
										else {
											index = -1;
										}
									}
									if (task.e(index)) {
										task.c(index);
									}
								}
								else {
									attach = false;
								}
							}
							if (attach) {
								task.a(owner.audioService.t());
							}
						}
						if (attach) {
							owner.audioService.a(task);
							owner.audioService.a(0);
						}
					}
				}

				owner.bindListAdapter(owner.getListView());

				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());

				if (playAfterSwap) {
					owner.audioService.a(owner.playlist);
					owner.audioService.a(0);
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			owner.hideProgress();
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// We saved the playlist.
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Only ERROR_EXPANDING hides the spinner. An unknown status name makes valueOf
				// throw.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					owner.hideProgress();
					break;
				}
			}
		}
	}

}
