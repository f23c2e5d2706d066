/*
 * Handles the playlist manager's broadcasts for the owning activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist and reapplies the stored repeat and
 * shuffle modes. It hands the playlist to the bound service when the service has no playlist or a
 * matching one, rebinds the list and refreshes both indicators. The loaded path also saves the
 * playlist and refreshes the seek bar. PLAYLIST_NOT_LOADED starts an expansion, whose result comes
 * back later as PLAYLIST_EXPANDED, and both that broadcast and an ERROR_EXPANDING status hide the
 * refresh spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
			// playAfterSwap is computed before owner.playlist is replaced, so it compares the
			// service's playlist with the old local one. When it is true, the new list is handed
			// to the service again after saving, even where the block below left attach false.
			boolean playAfterSwap = (owner.audioService != null)
					&& (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist()
							.isSamePlaylist(owner.playlist));

			// The modes are read from preferences, so the user's last choice overrides whatever
			// modes the loaded playlist carried.
			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();

			// getCurrentPlaylist reads static state shared with the manager. A null result leaves
			// the activity and the service untouched.
			Playlist playlist = Audio29064_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);

				if (owner.audioService != null) {
					Playlist task = owner.playlist;
					if (task != null) {
						boolean attach = true;
						Playlist oldStreamingPlaylist = owner.audioService.getPlaylist();
						// With no service playlist, the new one is attached. When the service's
						// playlist is a different object that matches isSamePlaylist, the current
						// index is carried over: it is kept when the service's item is still at
						// that index, and otherwise looked up by item and then by URI. When the
						// service's playlist does not match, attach stays false and the service
						// keeps it.
						if (oldStreamingPlaylist != null) {
							Playlist.prepareComparison();
							if (!oldStreamingPlaylist.isIdentical(owner.playlist)) {
								if (oldStreamingPlaylist.isSamePlaylist(task)) {
									// Example: the old list's current index is 2, but the service
									// is playing the item stored at 4. isSame fails for index 2,
									// indexOf finds the item at 4 in the new list, and 4 becomes
									// its current index. If neither indexOf nor indexOfUri finds
									// the item, index is -1, and setCurrentIndex runs only if
									// isValidIndex accepts the value.
									int index = oldStreamingPlaylist.getCurrentIndex();
									boolean sameTrack = false;
									if (index != -1) {
										sameTrack = AudioItem.isSame(oldStreamingPlaylist.getItem(index),
												owner.audioService.getCurrentItem());
									}
									if (!sameTrack) {
										AudioItem audioItem = owner.audioService
												.getCurrentItem();
										if (audioItem != null) {
											index = task.indexOf(audioItem);
											if (index == -1) {
												index = task.indexOfUri(audioItem.getUri());
											}
										}
										else {
											index = -1;
										}
									}
									if (task.isValidIndex(index)) {
										task.setCurrentIndex(index);
									}
								}
								else {
									attach = false;
								}
							}
							if (attach) {
								// The new playlist copies the service's playback state before it
								// replaces the service's playlist, so both agree on whether a
								// track is playing.
								task.setPlaybackState(owner.audioService.getState());
							}
						}
						if (attach) {
							owner.audioService.setPlaylist(task);
							owner.audioService.setPlayerType(0);
						}
					}
				}

				// bindListAdapter creates the adapter on first use and otherwise swaps this
				// playlist into it. It then restores the saved scroll position, so the list keeps
				// its place across a reload.
				owner.bindListAdapter(owner.getListView());

				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());

				// Only this loaded path calls savePlaylist here. The expanded path relies on the
				// expansion request, which sets SAVE_AFTER_EXPANDING.
				owner.savePlaylist();

				if (playAfterSwap) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.setPlayerType(0);
				}

				owner.updateSeekBar();
				// A playlist that the service is holding paused restarts progressUpdater, as a
				// Paused state broadcast would.
				if ((owner.audioService != null) && owner.isPlayingPlaylist()) {
					if (owner.audioService.getState() == PlaybackState.Paused) {
						if (owner.progressUpdater != null) {
							owner.progressUpdater.start();
						}
					}
				}
			}
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A playlist that could not be loaded is rebuilt by expansion. Its result arrives as
			// PLAYLIST_EXPANDED, or as ERROR with a status.
			owner.expandPlaylist();
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// These are the same steps as PLAYLIST_LOADED, except that nothing is saved and the
			// seek bar is not refreshed.
			boolean playAfterSwap = (owner.audioService != null)
					&& ((owner.audioService.getPlaylist() == null) || (owner.audioService.getPlaylist()
							.isSamePlaylist(owner.playlist)));

			RepeatMode repeatMode = owner.getRepeatMode();
			PlaylistMode playlistMode = owner.getPlaylistMode();

			Playlist playlist = Audio29064_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				owner.playlist = playlist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);

				if (owner.audioService != null) {
					Playlist task = owner.playlist;
					if (task != null) {
						boolean attach = true;
						Playlist oldStreamingPlaylist = owner.audioService.getPlaylist();
						if (oldStreamingPlaylist != null) {
							Playlist.prepareComparison();
							if (!oldStreamingPlaylist.isIdentical(owner.playlist)) {
								if (oldStreamingPlaylist.isSamePlaylist(task)) {
									int index = oldStreamingPlaylist.getCurrentIndex();
									boolean sameTrack = false;
									if (index != -1) {
										sameTrack = AudioItem.isSame(oldStreamingPlaylist.getItem(index),
												owner.audioService.getCurrentItem());
									}
									if (!sameTrack) {
										AudioItem audioItem = owner.audioService
												.getCurrentItem();
										if (audioItem != null) {
											index = task.indexOf(audioItem);
											if (index == -1) {
												index = task.indexOfUri(audioItem.getUri());
											}
										}
										else {
											index = -1;
										}
									}
									if (task.isValidIndex(index)) {
										task.setCurrentIndex(index);
									}
								}
								else {
									attach = false;
								}
							}
							if (attach) {
								task.setPlaybackState(owner.audioService.getState());
							}
						}
						if (attach) {
							owner.audioService.setPlaylist(task);
							owner.audioService.setPlayerType(0);
						}
					}
				}

				owner.bindListAdapter(owner.getListView());

				owner.updateShuffleIndicator(owner.getPlaylistMode());
				owner.updateRepeatIndicator(owner.getRepeatMode());

				if (playAfterSwap) {
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.setPlayerType(0);
				}
			}
			// hideProgress runs even when getCurrentPlaylist returned null, so the spinner started
			// by expandPlaylist ends on every EXPANDED broadcast.
			owner.hideProgress();
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// We saved the playlist.
		}
		else if ("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a status string that is not a PlaylistStatus name. Only
				// ERROR_EXPANDING is acted on, by stopping the spinner.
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
