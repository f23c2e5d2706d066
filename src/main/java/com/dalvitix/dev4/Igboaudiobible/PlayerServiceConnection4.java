/*
 * Links the Audio29077 activity to the player service. On connect it stores the service, refreshes
 * the seek bar and syncs playlists so the activity and the service work on one list. When the
 * service has no playlist it receives the activity's playlist. When both hold the same playlist,
 * the activity and its adapter adopt the service's instance. Shuffle and repeat indicators are
 * refreshed last, from the modes the activity reads.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection4 implements ServiceConnection {
    final Audio29077 audio;

    PlayerServiceConnection4(Audio29077 a) {
        audio = a;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.timeUpdater.start();
        }
        
        // audioService was just assigned, so this fails only when there is no playlist or
        // getService returned null.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            
            // A missing or empty service playlist gets the activity's; a different, non-empty one
            // is left untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setResumePending(Audio29077.isDefaultPlaylist());
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                // Taking the service's instance keeps the activity, its adapter and the service on
                // the same playlist object.
                audio.playlist = servicePlaylist;
                audio.audioService.setPlayerType(0);
                audio.audioService.setResumePending(Audio29077.isDefaultPlaylist());
                Audio29077.isDefaultPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            Audio29077.isDefaultPlaylist();
            
            // Track 0 is started only when restoreSelectionPending is set.
            if (audio.restoreSelectionPending) {
                audio.playTrack(0);
                // Cleared after the start so a later reconnect does not start track 0 again.
                audio.restoreSelectionPending = false;
            }
        }
        
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
