/*
 * Reacts to Audio29052_PlaylistManager broadcasts as a playlist load or expansion finishes. Loaded
 * and expanded results both take the manager's current playlist, reapply the repeat and shuffle
 * modes read from preferences, hand it to the service and refresh the list and indicators. A
 * failed load falls back to expandPlaylist, whose result arrives here later as PLAYLIST_EXPANDED.
 * Only the load path saves the playlist again and restarts the pause ticker. The expand path and
 * an ERROR_EXPANDING status hide the refresh progress indicator.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29052$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio29052 audio;

	public Audio29052$PlaylistManagerReceiver(Audio29052 activity) {
		super();
		this.audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before audio.playlist is replaced: playback is handed over only when the
			// service has no playlist or holds the same one as the old UI playlist.
			boolean resumePlayback = audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
	        // Modes come from preferences, so the copy gets the user's current choice rather than
	        // the modes it was saved with.
	        RepeatMode repeatMode = audio.getRepeatMode();
	        PlaylistMode playlistMode = audio.getPlaylistMode();
			Playlist copy = Audio29052_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, nothing changes and the ticker is not
			// restarted.
			if (copy != null) {
				audio.playlist = copy;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);
				audio.applyPlaylistToService(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				// Writes the playlist back through the manager with the modes just applied.
				audio.savePlaylist();
				if (resumePlayback) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.setPlayerType(0);
				}
				audio.updateSeekBar();
				// When this playlist is paused in the service, the ticker is restarted because the
				// activity may have missed the Paused broadcast.
				if (audio.audioService != null && audio.isPlayingThisPlaylist() &&
						audio.audioService.getState() == PlaybackState.Paused) {
				    if (audio.progressTicker != null) {
				    	audio.progressTicker.start();
				    }
				}
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to building the playlist from resource arrays; its result comes back as
			// PLAYLIST_EXPANDED.
			audio.expandPlaylist();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean resumePlayback = audio.audioService != null && (audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
	        RepeatMode repeatMode = audio.getRepeatMode();
	        PlaylistMode playlistMode = audio.getPlaylistMode();
	        Playlist copy = Audio29052_PlaylistManager.getCurrentPlaylist();
			if (copy != null) {
				audio.playlist = copy;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);
				audio.applyPlaylistToService(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				if (resumePlayback) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.setPlayerType(0);
				}
			}
			// Hidden whether or not a playlist came back, which ends the indicator that
			// expandPlaylist showed.
			audio.hideProgressIndicator();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to update once the playlist is saved
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws for a name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has any effect.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					audio.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
