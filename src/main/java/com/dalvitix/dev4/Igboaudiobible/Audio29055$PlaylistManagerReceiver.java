package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Replaces the activity's playlist when the manager finishes loading or expanding. It hides the
 * progress view on expansion or expansion errors, and falls back to expanding when nothing could
 * be loaded.
 */
public class Audio29055$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio29055 activity;

    public Audio29055$PlaylistManagerReceiver(Audio29055 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Determine if we should sync the playlist with the currently loaded track.
            boolean sync = false;
            // sync is decided against the old playlist, before it is replaced below.
            if (activity.audioService != null) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                sync = audioPlaylist == null || audioPlaylist.isSamePlaylist(activity.playlist);
            }

            // Get the appropriate playlist mode preferences
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            // Get the loaded playlist and replace the current playlist with it,
            // and update the modes from user preferences.
            Playlist loadedPlaylist = Audio29055_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Update the audio service with the new playlist
                Audio29055.syncServicePlaylist(activity, activity.playlist);

                Audio29055.showPlaylist(activity, activity.getListView());

                Audio29055.updateModeIndicators(activity);

                // Save the loaded playlist
                activity.savePlaylist();

                // sync can only be true when audioService was non-null above.
                if (sync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }

                activity.refreshSeekBar();

                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    PlaybackState state = activity.audioService.getState();
                    // A paused track restarts the ticker, which would otherwise not run until the
                    // next state change.
                    if (state == PlaybackState.Paused) {
                        Audio29055.startProgressTicker(activity);
                    }
                }
            }
        }
        else if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing loadable on disk, so the playlist is rebuilt from resources.
            activity.expandPlaylist();
        }
        else if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Determine if we should sync the playlist with the currently loaded track.
            boolean sync = false;
            if (activity.audioService != null) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                sync = audioPlaylist == null || audioPlaylist.isSamePlaylist(activity.playlist);
            }

            // Get the appropriate playlist mode preferences
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            // Get the loaded playlist and replace the current playlist with it,
            // and update the modes from user preferences.
            Playlist loadedPlaylist = Audio29055_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                // Update the audio service with the new playlist
                Audio29055.syncServicePlaylist(activity, activity.playlist);

                Audio29055.showPlaylist(activity, activity.getListView());

                Audio29055.updateModeIndicators(activity);

                if (sync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }

            // Progress is hidden even when the manager returned no playlist.
            activity.hideExpandingProgress();
        }
        else if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideExpandingProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
