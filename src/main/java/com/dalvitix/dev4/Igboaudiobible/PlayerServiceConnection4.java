package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and aligns its playlist with this screen's.
 */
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
        Audio29077.refreshPlaybackUi();
        
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.showPausedState();
        }
        
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            
            // An empty service adopts this playlist, starting at position 0 of the saved track.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPosition(0);
                audio.audioService.setTrackIndex(Audio29077.getSavedTrackIndex());
            } else if (audio.playlist.hasSameTracks(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.setPosition(0);
                audio.audioService.setTrackIndex(Audio29077.getSavedTrackIndex());
                Audio29077.getSavedTrackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            Audio29077.getSavedTrackIndex();
            
            // Selection and scroll are restored only when restoreSelectionPending is set.
            if (audio.restoreSelectionPending) {
                audio.restoreListSelection();
                audio.scrollToSavedPosition();
            }
        }
        
        Audio29077.updateAfterConnect(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps the old reference.
        audio.serviceBound = false;
    }
}
