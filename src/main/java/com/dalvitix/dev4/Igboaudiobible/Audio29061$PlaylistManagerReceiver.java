package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity.
 */
public class Audio29061$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio29061 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.dalvitix.dev4.Igboaudiobible.Audio29061.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            //region PLAYLIST_LOADED

            // Remember whether audio service is playing one our tracks before the playlist changes
            boolean replacePlaylist;
            // Decided before audio.playlist is replaced, because the comparison is with the old
            // list. It is true only when a bound service has no playlist or the same one.
            if (audio.audioService != null) {
                Playlist audioPlaylist = audio.audioService.getPlaylist();
                if ((audioPlaylist != null) && (!audioPlaylist.isSamePlaylist(audio.playlist))) {
                    // Audio service is playing a playlist that is not our playlist
                    replacePlaylist = false;
                } else {
                    replacePlaylist = true;
                }
            } else {
                replacePlaylist = false;
            }

            // Remember repeat mode so it can be restored (as opposed to using value from Audio Service)
            RepeatMode repeatMode = audio.getRepeatMode();

            PlaylistMode playlistMode = audio.getPlaylistMode();

            // Set Audio playlist to playlist we just loaded
            Playlist playlist = Audio29061_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                audio.playlist = playlist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);

                // Give playlist to connected service, keeping its selected track
                audio.syncServicePlaylist(audio.playlist);

                audio.updateList(audio.getListView());

                audio.updatePlaylistModeIndicator(audio.getPlaylistMode());

                audio.updateRepeatIndicator(audio.getRepeatMode());

                // Save the loaded playlist
                audio.savePlaylist();

                // replacePlaylist can be true only when audioService was non-null at the check
                // above.
                if (replacePlaylist) {
                    // Set to new playlist -- will not override selected index and current item
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }

                audio.updateSeekBar();

                // Start blinking the time display while paused
                if ((audio.audioService != null) && (audio.isPlayingPlaylist())) {
                    PlaybackState playbackState = audio.audioService.getState();
                    if (playbackState == PlaybackState.Paused) {
                        if (audio.progressTimer != null) {
                            audio.progressTimer.start();
                        }
                    }
                }
            }
            //endregion
        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so expand it again
            audio.expandPlaylist();
        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29061.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            //region PLAYLIST_EXPANDED

            // Remember whether audio service is playing one our tracks before the playlist changes
            boolean replacePlaylist;
            if (audio.audioService != null) {

                Playlist audioPlaylist = audio.audioService.getPlaylist();
                if ((audioPlaylist != null) && (!audioPlaylist.isSamePlaylist(audio.playlist))) {
                    // Audio service is playing a playlist that is not our locally-managed playlist

                    replacePlaylist = false;

                } else {
                    replacePlaylist = true;
                }
            } else {
                replacePlaylist = false;

            }

            // Remember repeat mode so it can be restored (as opposed to using value from Audio Service)
            RepeatMode repeatMode = audio.getRepeatMode();

            PlaylistMode playlistMode = audio.getPlaylistMode();

            Playlist playlist = Audio29061_PlaylistManager.getCurrentPlaylist();
            // Same steps as PLAYLIST_LOADED except saving, since the expand request already asked
            // the service to save.
            if (playlist != null) {
                audio.playlist = playlist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);

                // Give playlist to connected service, keeping its selected track
                audio.syncServicePlaylist(audio.playlist);

                audio.updateList(audio.getListView());

                audio.updatePlaylistModeIndicator(audio.getPlaylistMode());

                audio.updateRepeatIndicator(audio.getRepeatMode());

                if (replacePlaylist) {
                    // Set to new playlist -- will not override selected index and current item
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }
            }

            // Progress is hidden even when no playlist came back.
            audio.hideRefreshProgress();
            //endregion
        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29061.PlaylistManager.broadcast.ERROR".equals(action)) {
            //region ERROR
            String playlistStatusStr = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
            if (playlistStatusStr != null) {
                // Unknown status names make valueOf throw. Only ERROR_EXPANDING hides the refresh
                // progress; PLAYLIST_SAVED has no branch.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusStr);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
            //endregion
        }
    }

    public Audio29061$PlaylistManagerReceiver(Audio29061 audio) {
        this.audio = audio;
    }
}
