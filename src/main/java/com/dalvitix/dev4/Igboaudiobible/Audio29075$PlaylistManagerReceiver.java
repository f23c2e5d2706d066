/*
 * Installs the playlist manager's results into the activity. For LOADED and EXPANDED it first
 * decides whether the service should take the playlist: yes when the service has no playlist, the
 * isSamePlaylist result when it has one, no when unbound. It then takes
 * Audio29075_PlaylistManager.getCurrentPlaylist(), applies the stored repeat and shuffle modes,
 * attaches it, and redraws the list and indicators. NOT_LOADED starts an expansion instead, and an
 * ERROR_EXPANDING status hides the progress spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29075$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity that every broadcast updates; set once by the constructor.
     */
    final Audio29075 activity;

    public Audio29075$PlaylistManagerReceiver(Audio29075 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true when the bound service has no playlist yet, so the new playlist is handed to
        // it.
        boolean playPlaylist = true;
        final String action = intent.getAction();
        if ("com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    // Compares with the activity's previous playlist before it is replaced below,
                    // so the service is retargeted only if it already played this list.
                    playPlaylist = servicePlaylist.isSamePlaylist(activity.playlist);
                }
            } else {
                playPlaylist = false;
            }

            // The modes come from the activity's preferences and overwrite whatever the delivered
            // playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Audio29075_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio29075.attachPlaylist(activity, activity.playlist);
                Audio29075.refreshListView(activity, activity.getListView());
                Audio29075.refreshIndicators(activity);
                // Only the LOADED path saves here. The EXPAND request already sets
                // SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if (playPlaylist) {
                    // playPlaylist can be true here only if audioService was non-null at the check
                    // above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                activity.refreshSeekBar();

                if (activity.audioService != null) {
                    // A paused service gets the progress timer started, as the Paused state
                    // broadcast does.
                    if (activity.isPlayingPlaylist() &&
                            activity.audioService.getState() == PlaybackState.Paused) {
                        Audio29075.startProgressTimer(activity);
                    }
                }
            }

        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no saved playlist, expandPlaylist starts the manager's EXPAND action and shows
            // the spinner.
            activity.expandPlaylist();

        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    playPlaylist = servicePlaylist.isSamePlaylist(activity.playlist);
                }
            } else {
                playPlaylist = false;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist playlist = Audio29075_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio29075.attachPlaylist(activity, activity.playlist);
                Audio29075.refreshListView(activity, activity.getListView());
                Audio29075.refreshIndicators(activity);
                if (playPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // The spinner is hidden even when the manager had no current playlist.
            activity.hideExpandingProgress();

        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Place holder

        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            final String statusText = intent.getStringExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for STATUS text that isn't a PlaylistStatus name. Only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch(status) {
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
