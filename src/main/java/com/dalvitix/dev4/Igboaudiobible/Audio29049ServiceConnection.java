/*
 * Finishes binding an Audio29049 screen to the playback service. On connection it stores
 * audioService, refreshes playback and controls, and reports a paused state. It then reconciles
 * playlists: a missing or empty service playlist gets the screen's list, and a matching one is
 * taken over by the screen and its adapter. Queue and position are restored only when restoreState
 * is set, and onServiceBound always runs last.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to the audio playback service. */
final class Audio29049ServiceConnection implements ServiceConnection {
    final Audio29049 audio;

    Audio29049ServiceConnection(Audio29049 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder)binder;
        audio.audioService = ((AudioService)serviceBinder.getService());
        audio.serviceBound = true;
        audio.refreshPlayback();
        audio.refreshControls();

        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.onPaused();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist newPlaylist = audio.audioService.getPlaylist();
            // Null and size 0 are treated alike: the service is given the screen's playlist with
            // player type 0 and the current playlist mode.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setPlaylistMode(audio.getPlaylistMode());
            } else if (audio.playlist.isSamePlaylist(newPlaylist)) {
                audio.playlist = newPlaylist;
                audio.audioService.setPlayerType(0);
                audio.audioService.setPlaylistMode(audio.getPlaylistMode());
                audio.getPlaylistMode();

                PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(newPlaylist);
                }
            }

            audio.getPlaylistMode();
            if (audio.restoreState) {
                audio.restoreQueue();
                audio.restorePosition();
            }
        }

        audio.onServiceBound();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its old reference.
        audio.serviceBound = false;
    }
}
