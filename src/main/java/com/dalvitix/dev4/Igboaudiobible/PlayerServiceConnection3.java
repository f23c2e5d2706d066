/*
 * Connects an Audio29064 activity to the player service. On connect it stores the service,
 * refreshes the seek bar and runs handlePaused when playback is paused. It then reconciles
 * playlists: an empty service receives the activity's playlist, while a service holding the same
 * playlist has its copy adopted by the activity and adapter. In both cases the resume flag passed
 * is whatever getPlayingIndex returns, and onConnectionReady runs last on every connect.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio29064 audio;

    PlayerServiceConnection3(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio29064.handlePaused(this.audio);
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty.
            if (serviceList == null || serviceList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.setPlayerType(0);
                this.audio.audioService.setResumePending(Audio29064.getPlayingIndex());
            } else if (this.audio.playlist.isSamePlaylist(serviceList)) {
                this.audio.playlist = serviceList;
                this.audio.audioService.setPlayerType(0);
                this.audio.audioService.setResumePending(Audio29064.getPlayingIndex());
                Audio29064.getPlayingIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio29064.getPlayingIndex();
            // Restoring the saved list and its position sits inside the playlist check, so it is
            // skipped when the activity has no playlist.
            if (this.audio.needsListRestore) {
                Audio29064.restoreSavedList(this.audio);
                Audio29064.restoreListPosition(this.audio);
            }
        }
        Audio29064.onConnectionReady(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
