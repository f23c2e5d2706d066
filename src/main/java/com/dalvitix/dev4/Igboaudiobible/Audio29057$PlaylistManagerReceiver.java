/*
 * Installs playlists that the playlist manager service reports through broadcasts into the
 * Audio29057 activity. On a loaded or expanded playlist it takes the manager's current playlist,
 * applies the stored repeat and shuffle modes, hands it to the service, rebuilds the list and
 * updates the indicators. The loaded case also saves the playlist and refreshes the seek bar. A
 * playlist that was not loaded falls back to expanding it. An expand error hides the refresh
 * spinner. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager about loading, saving and expanding the playlist.
 */
public class Audio29057$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio29057 activity;

    public Audio29057$PlaylistManagerReceiver(Audio29057 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service exists and either has no playlist or has the same
        // playlist. Only then is the new playlist also pushed straight into the player.
        boolean updatePlayerPlaylist = true;
        String action = intent.getAction();
        if ("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // With no service there is nothing to update. If the service holds a different
            // playlist, that playlist is left alone so the other playback is not interrupted.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updatePlayerPlaylist = false;
            }
            // The modes are read before activity.playlist is replaced, so any fallback in these
            // getters sees the previous playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio29057_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // Update playlist options before updating the list adapter, to ensure that the list is shuffled or sequential as expected.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Syncing runs before the adapter is updated, so the new playlist already carries
                // the service's current index and playback state when the rows are drawn.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // Only the loaded case saves here. The expand request already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                if (updatePlayerPlaylist) {
                    // audioService cannot be null here, because updatePlayerPlaylist is set false
                    // whenever it is null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                activity.refreshSeekBar();
                // A loaded playlist that is paused in the service starts the elapsed-time
                // blinking, just as a Paused broadcast would.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlinking();
                }
            }
        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so the playlist is rebuilt from its resource
            // arrays. The result arrives later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updatePlayerPlaylist = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio29057_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // Update playlist options before updating the list adapter, to ensure that the list is shuffled or sequential as expected.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();
                if (updatePlayerPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // Runs even when the manager has no current playlist, so the spinner that
            // expandPlaylist started never stays on.
            activity.hideProgressSpinner();
        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The STATUS extra must be the name of a PlaylistStatus constant, or valueOf
                // throws. Only ERROR_EXPANDING acts, ending the spinner that expandPlaylist
                // started.
                switch (PlaylistStatus.valueOf(status)) {
                case ERROR_EXPANDING:
                    activity.hideProgressSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
