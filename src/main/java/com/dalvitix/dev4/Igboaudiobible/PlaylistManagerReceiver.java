/*
 * Handles Audio29067_PlaylistManager broadcasts for the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED, it takes the manager's current playlist as the activity's playlist, reapplies
 * the persisted modes, syncs it with AudioService and redraws the list and indicators. A load also
 * saves the playlist and restarts the progress timer if playback is paused, while
 * PLAYLIST_NOT_LOADED starts an expansion. An expansion result or an ERROR_EXPANDING status hides
 * the refresh spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio29067 audio;

	public PlaylistManagerReceiver(Audio29067 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// False without a service, true when the service holds no playlist, and otherwise
			// whether the service holds the old playlist. It must be computed before the playlist
			// is replaced below.
			boolean wasPlaying = audio.audioService == null ? false : audio.audioService.getPlaylist() == null ? true : audio.audioService.getPlaylist().isSamePlaylist(audio.playlist);
			// The modes are read before replacing the playlist, so they come from preferences and
			// override whatever the loaded playlist carried.
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			// Set the playlist to whatever we loaded.
			Playlist loadedPlaylist = Audio29067_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				audio.playlist = loadedPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);
				setAudioServicePlaylist(audio, audio.playlist);
				audio.updateListView(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				audio.savePlaylist();
				// wasPlaying is false whenever audioService is null, so the dereference here has a
				// service.
				if (wasPlaying) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.setPlayerType(0);
				}
				// Refreshes the seek bar against the new playlist; a paused service restarts the
				// timer.
				audio.updateSeekBar();
				if (audio.audioService != null) {
					if (audio.isPlaylistPlaying()) {
						if (audio.audioService.getState() == PlaybackState.Paused) {
							if (audio.progressTimer != null)
								audio.progressTimer.start();
						}
					}
				}
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Expand because the playlist does not exist yet.
			audio.expandPlaylist();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = audio.audioService == null ? false : audio.audioService.getPlaylist() == null ? true : audio.audioService.getPlaylist().isSamePlaylist(audio.playlist);
			RepeatMode repeatMode = audio.getRepeatMode();
			PlaylistMode playlistMode = audio.getPlaylistMode();
			// Set the playlist to whatever we expanded.
			Playlist loadedPlaylist = Audio29067_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				audio.playlist = loadedPlaylist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);
				setAudioServicePlaylist(audio, audio.playlist);
				audio.updateListView(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				if (wasPlaying) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.setPlayerType(0);
				}
			}

			// Runs whether or not a playlist came back, so the spinner always goes away.
			audio.hideExpandProgress();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			if (status != null) {
				// An unknown status name makes valueOf throw IllegalArgumentException.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch(playlistStatus) {
					case ERROR_EXPANDING:
						audio.hideExpandProgress();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Sets the playlist for the audio service.
	 * @param audio
	 * @param playlist
	 */
	private void setAudioServicePlaylist(Audio29067 audio, Playlist playlist) {
		// If the service holds an equivalent but not identical playlist, the current track moves
		// onto the new playlist. The service playlist's index is kept if it still points at the
		// service's current item; otherwise that item is found by equality, then by URI. If the
		// service holds a different playlist, this returns without touching the service. The
		// service's playback state is copied, then the new playlist is handed over with player
		// type 0.
		if (audio.audioService != null && playlist != null) {
			Playlist audioServicePlaylist = audio.audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.prepareComparison();
				// Don't reset the indices if the service already holds this playlist.
				if (!audioServicePlaylist.isIdentical(audio.playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(playlist))
						return;
					// -1 means the service playlist has no current track, which sends the code
					// into the lookup branch.
					int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(currentTrackIndex), audio.audioService.getCurrentItem())) {
						AudioItem audioItem = audio.audioService.getCurrentItem();
						if (audioItem != null) {
							currentTrackIndex = playlist.indexOf(audioItem);
							if (currentTrackIndex == -1)
								currentTrackIndex = playlist.indexOfUri(audioItem.getUri());
						} else {
							currentTrackIndex = -1;
						}
					}
					// Point the new playlist at the track the service is on.
					if (playlist.isValidIndex(currentTrackIndex))
						playlist.setCurrentIndex(currentTrackIndex);
				}
				// Carry over the service's playback state.
				playlist.setPlaybackState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.setPlayerType(0);
		}
	}
}
