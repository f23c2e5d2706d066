package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the playlist manager's results to the activity.
 */
public class Audio29053$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio29053 activity;
	
	public Audio29053$PlaylistManagerReceiver(Audio29053 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it tests the old playlist. True
			// when the service has no playlist or its isSamePlaylist accepts the old one.
			boolean playerHasOldPlaylist = ((this.activity.audioService != null) && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist()
					.isSamePlaylist(this.activity.playlist)));

			// Modes come from preferences so the loaded playlist keeps the user's stored choices.
			RepeatMode playerRepeatMode = this.activity.getRepeatMode();
			PlaylistMode playerPlaylistMode = this.activity.getPlaylistMode();

			Playlist currentPlaylist = Audio29053_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				this.activity.playlist = currentPlaylist;

				this.activity.playlist.setRepeatMode(playerRepeatMode);
				this.activity.playlist
						.setPlaylistMode(playerPlaylistMode);
				
				if (this.activity.audioService != null && currentPlaylist != null) {
					Playlist servicePlaylist = this.activity.audioService.getPlaylist();
					boolean handOver = true;
					
					if (servicePlaylist != null) {
						Playlist.prepareComparison();

						// The service's current track carries over when isIdentical is false and
						// isSamePlaylist is true. The service's current index is kept only if that
						// item matches getCurrentItem(). Otherwise that item is looked up in the
						// new playlist, first as an item and then by its URI.
						if (!servicePlaylist
								.isIdentical(this.activity.playlist)) {
							if (servicePlaylist
									.isSamePlaylist(currentPlaylist)) {
								/* Keep the track the player is on as the current one */
								int playingIndex = servicePlaylist
										.getCurrentIndex();

								AudioItem currentTrack = this.activity.audioService
										.getCurrentItem();

								if (playingIndex != -1) {
									AudioItem item = servicePlaylist
											.getItem(playingIndex);
									
									if (!AudioItem.isSame(item, currentTrack)) {
										playingIndex = -1;
									}
								}

								if (playingIndex == -1) {
									if (currentTrack != null) {
										playingIndex = currentPlaylist
												.indexOf(currentTrack);

										if (playingIndex == -1) {
											playingIndex = currentPlaylist.indexOfUri(currentTrack.getUri());
										}
									}
								}

								// An index of -1 or an out-of-range index leaves the new
								// playlist's selection unchanged.
								if (currentPlaylist.isValidIndex(playingIndex)) {
									currentPlaylist
											.setCurrentIndex(playingIndex);
								}
							} else {
								/* The player holds another playlist, so it is left alone */
								handOver = false;
							}
						}

						// With no service playlist, or when it is handed over, the new playlist
						// takes the service's state.
						if (handOver) {
							currentPlaylist.setPlaybackState(this.activity.audioService
									.getState());
						}
					}
					
					if (handOver) {
						this.activity.audioService.setPlaylist(currentPlaylist);
						this.activity.audioService.setPlayerType(0);
					}
				}
				
				this.activity.refreshList(this.activity.getListView());

				this.activity.updateShuffleIndicator(this.activity
						.getPlaylistMode());
				this.activity.updateRepeatIndicator(this.activity
						.getRepeatMode());

				// A loaded playlist is saved again. The expanded branch does not save, because
				// expanding asked the manager to save.
				this.activity.savePlaylist();

				// Runs after the hand-over above and gives the activity's playlist to the service
				// a second time.
				if (playerHasOldPlaylist) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);

					this.activity.audioService.setPlayerType(0);
				}
				
				this.activity.updateSeekBar();
				
				/* Show the paused state when the player is paused */
				if (this.activity.audioService != null) {
					// When the player is paused on this playlist, the ticker is started.
					if (this.activity.isPlayingPlaylist()) {
						if (this.activity.audioService.getState() == PlaybackState.Paused) {
							if (this.activity.progressTicker != null) {
								this.activity.progressTicker.start();
							}
						}
					}
				}
				
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing was loaded, so expand the playlist instead
			this.activity.expandPlaylist();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playerHasOldPlaylist = ((this.activity.audioService != null) && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist()
					.isSamePlaylist(this.activity.playlist)));

			RepeatMode playerRepeatMode = this.activity.getRepeatMode();
			PlaylistMode playerPlaylistMode = this.activity.getPlaylistMode();

			Playlist currentPlaylist = Audio29053_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null) {
				this.activity.playlist = currentPlaylist;

				this.activity.playlist.setRepeatMode(playerRepeatMode);
				this.activity.playlist
						.setPlaylistMode(playerPlaylistMode);
				
				if (this.activity.audioService != null && currentPlaylist != null) {
					Playlist servicePlaylist = this.activity.audioService.getPlaylist();
					boolean handOver = true;
					
					if (servicePlaylist != null) {
						Playlist.prepareComparison();

						if (!servicePlaylist
								.isIdentical(this.activity.playlist)) {
							if (servicePlaylist
									.isSamePlaylist(currentPlaylist)) {
								/* Keep the track the player is on as the current one */
								int playingIndex = servicePlaylist
										.getCurrentIndex();

								AudioItem currentTrack = this.activity.audioService
										.getCurrentItem();

								if (playingIndex != -1) {
									AudioItem item = servicePlaylist
											.getItem(playingIndex);
									
									if (!AudioItem.isSame(item, currentTrack)) {
										playingIndex = -1;
									}
								}

								if (playingIndex == -1) {
									if (currentTrack != null) {
										playingIndex = currentPlaylist
												.indexOf(currentTrack);

										if (playingIndex == -1) {
											playingIndex = currentPlaylist.indexOfUri(currentTrack.getUri());
										}
									}
								}

								if (currentPlaylist.isValidIndex(playingIndex)) {
									currentPlaylist
											.setCurrentIndex(playingIndex);
								}
							} else {
								/* The player holds another playlist, so it is left alone */
								handOver = false;
							}
						}

						if (handOver) {
							currentPlaylist.setPlaybackState(this.activity.audioService
									.getState());
						}
					}
					
					if (handOver) {
						this.activity.audioService.setPlaylist(currentPlaylist);
						this.activity.audioService.setPlayerType(0);
					}
				}
				
				this.activity.refreshList(this.activity.getListView());

				this.activity.updateShuffleIndicator(this.activity
						.getPlaylistMode());
				this.activity.updateRepeatIndicator(this.activity
						.getRepeatMode());

				// The same repeated hand-over as in the loaded branch.
				if (playerHasOldPlaylist) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);

					this.activity.audioService.setPlayerType(0);
				}
			}

			// The spinner is hidden even when the manager produced no playlist.
			this.activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent
					.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			PlaylistStatus status = null;

			if (statusText != null) {
				try {
					status = PlaylistStatus.valueOf(statusText);
				} catch (IllegalArgumentException e) {
					// An unknown status name ends handling without any change.
					return;
				}

				// Only ERROR_EXPANDING needs a response, which is hiding the refresh spinner.
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
