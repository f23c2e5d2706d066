/*
 * Connects an Audio29066 activity to the player service and reconciles their playlists. On connect
 * it stores the service, refreshes the seek bar and starts the progress updater if playback is
 * paused. An empty service is then given the activity's playlist, while a service holding the same
 * playlist has its copy adopted; any other service playlist is left alone. Finally it plays track
 * 0 if a sync was requested and refreshes the shuffle and repeat indicators.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection29066 implements ServiceConnection {
    final Audio29066 audio;

    PlayerServiceConnection29066(Audio29066 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.isServiceBound = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressUpdater.start();
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist serviceList = this.audio.audioService.getPlaylist();
            // The service counts as empty when its playlist is null or has zero items.
            if (serviceList == null || serviceList.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.setPlayerType(0);
                this.audio.audioService.setResumePending(false);
            } else if (this.audio.playlist.isSamePlaylist(serviceList)) {
                // Activity, adapter and service then all refer to the service's Playlist object.
                this.audio.playlist = serviceList;
                this.audio.audioService.setPlayerType(0);
                this.audio.audioService.setResumePending(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // needsPlaylistSync is cleared after playTrack(0), so each request starts playback
            // once.
            if (this.audio.needsPlaylistSync) {
                this.audio.playTrack(0);
                this.audio.needsPlaylistSync = false;
            }
        }
        this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.isServiceBound = false;
    }
}
