/*
 * Binds this screen to the player service. On connect it records the service, refreshes the seek
 * bar, reconciles which playlist the two sides use and then syncs the shuffle and repeat icons.
 * Disconnecting only clears serviceBound, so a non-null audioService alone does not show that the
 * service is live.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and aligns its playlist with this screen's.
 */
final class Audio29076AudioServiceConnection implements ServiceConnection {
    final Audio29076 audio;

    Audio29076AudioServiceConnection(Audio29076 a) {
        audio = a;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast straight to ServiceBinder, so any other IBinder type throws
        // ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        
        // Only the Paused state starts the progress ticker here; other states leave it as it is.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressTicker.start();
        }
        
        // Nothing is reconciled while this screen has no playlist. A service playlist that is
        // neither empty nor the same as this one is left untouched.
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            
            // An empty service adopts this playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                // Player type 0 and the first-launch resume flag are set the same way in both
                // matching branches.
                audio.audioService.setPlayerType(0);
                audio.audioService.setResumePending(Audio29076.isFirstLaunch());
            } else if (audio.playlist.isSamePlaylist(servicePlaylist)) {
                // When the two lists match, the service's instance replaces this screen's, and the
                // adapter is pointed at it too, so both sides share one object.
                audio.playlist = servicePlaylist;
                audio.audioService.setPlayerType(0);
                audio.audioService.setResumePending(Audio29076.isFirstLaunch());
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            
            // Track 0 is started only when listNeedsRefresh is set.
            if (audio.listNeedsRefresh) {
                audio.playTrack(0);
                audio.listNeedsRefresh = false;
            }
        }
        
        // The icons are refreshed on every connect, whatever happened to the playlist.
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps the old reference.
        audio.serviceBound = false;
    }
}
