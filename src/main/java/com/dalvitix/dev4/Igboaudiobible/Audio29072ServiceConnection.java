/*
 * Receives the binding to the audio service for Audio29072 and reconciles playlists between the
 * screen and the service. If the service already holds a non-empty playlist that matches this
 * screen's playlist, the screen takes the service's instance. If the service holds none, it
 * receives the screen's playlist. If it holds a different one, it keeps its own. onServiceReady
 * runs at the end of each connect.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29072ServiceConnection implements ServiceConnection {
	
	private final Audio29072 audio;
	
	Audio29072ServiceConnection(Audio29072 parent) {
		audio=parent;
	}

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    	LocalBinder binder = (LocalBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceConnected=true;
        // refreshSeekBar runs before any playlist is reconciled, so it sees the screen's playlist
        // as it was before connecting.
        audio.refreshSeekBar();
        // A paused service is handled before the playlist check, so the paused handling runs even
        // when the screen has no playlist.
        if ( audio.audioService.getState()==PlaybackState.Paused ) {
            Audio29072.handlePausedState(audio);
        }
        if ( audio.playlist!=null && audio.audioService!=null ) {
            Playlist activePlaylist = audio.audioService.getPlaylist();
            if ( activePlaylist!=null && activePlaylist.size()!=0 ) {
                if ( audio.playlist.isSamePlaylist(activePlaylist) ) {
                    // The screen and its adapter switch to the service's own instance, so any
                    // later state change made by the service shows up in the list.
                    audio.playlist=activePlaylist;
                    audio.audioService.setPlayerType(0);
                    audio.audioService.setResumePending(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter!=null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            } else {
                // This covers the case where the service has no playlist or an empty one; the
                // screen's playlist is handed to it with player type 0.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setResumePending(false);
            }
            // The first track is played only while initialSyncPending is set; restoreListPosition
            // then clears that flag.
            if (audio.initialSyncPending) {
                // Settings are restored before the list position because restoreListPosition
                // clears initialSyncPending.
                Audio29072.restorePlaylistSettings(audio);
                Audio29072.restoreListPosition(audio);
            }
        }
        // This is called on every connect, even when playlist is null and no reconciliation took
        // place.
        Audio29072.onServiceReady(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its reference.
        audio.serviceConnected=false;
    }
};
