/*
 * Applies the results of Radio32328_PlaylistManager to the Radio32328 activity. On PLAYLIST_LOADED
 * or PLAYLIST_EXPANDED it takes the playlist from the manager's static current-playlist slot, sets
 * repeat off and the activity's shuffle mode, syncs it with the audio service and refreshes the
 * list. A load that found nothing triggers an expansion instead. The refresh spinner is hidden
 * once an expansion ends or reports ERROR_EXPANDING.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32328$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio32328 radio;

    public Radio32328$PlaylistManagerReceiver(Radio32328 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the loaded playlist to the service only if the service has
            // no playlist or is using this one.
            boolean pauseAfterLoading = (radio.audioService != null &&
                (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getShuffleMode();
            // The playlist arrives through the manager's static slot, not the intent; null leaves
            // everything unchanged.
            Playlist loadedPlaylist = Radio32328_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                radio.syncPlaylists(radio.playlist);
                radio.refreshList(radio.getListView());
                // Only the loaded branch saves here; the expansion request already carries
                // SAVE_AFTER_EXPANDING.
                radio.savePlaylist();
                if (pauseAfterLoading) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
                radio.updatePlaybackUi();
                // When this playlist's track is paused, the blink timer is restarted so the time
                // keeps flashing after the UI refresh.
                if (radio.audioService != null &&
                    radio.isPlayingThisPlaylist() &&
                    radio.audioService.getState() == PlaybackState.Paused) {
                    radio.pausePositionUpdater();
                }
            }
        } else if ("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist was delivered, so ask for one built from the resource arrays.
            radio.expandPlaylist();
        } else if ("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean pauseAfterLoading = (radio.audioService != null &&
                (radio.audioService.getPlaylist() == null ||
                radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getShuffleMode();
            Playlist loadedPlaylist = Radio32328_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                radio.syncPlaylists(radio.playlist);
                radio.refreshList(radio.getListView());
                if (pauseAfterLoading) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlayerType(3);
                }
            }
            // Runs even when the slot was empty, so the spinner is cleared whenever an expansion
            // ends.
            radio.hideRefreshProgress();
        } else if (!"com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches here. An unknown STATUS name makes valueOf throw
            // IllegalArgumentException.
            String statusParameter = intent.getStringExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
            if (statusParameter != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusParameter);
                switch (status) {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
