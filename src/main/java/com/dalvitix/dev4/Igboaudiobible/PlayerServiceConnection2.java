package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection
{
    final Audio29058 activity;
    
    
    /* package */ PlayerServiceConnection2(Audio29058 activity)
    {
        this.activity = activity;
    }
    
    /**
     * Called on the main thread once the player binds. The binder must be the in-process
     * LocalBinder; the cast fails for any other IBinder.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        LocalBinder binder = (LocalBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.isPlayerBound = true;
        activity.onPlayerBound();
        activity.syncSeekControls();
        // Start the play button blinking while paused.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startPlayButtonBlinking();
        }        
        // There is an audio player service, so let's see if it has a playlist set.
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist playlist = activity.audioService.getPlaylist();
            // If the player doesn't have a playlist yet, set ours.
            if ((playlist == null) || (playlist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.setResumePending(activity.getListIndex());
            } else {
                // The player does have a playlist. We want to see if we should take it as the
                // active playlist in the activity.
                if (activity.playlist.isSamePlaylist(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.setPlayerType(0);
                    activity.audioService.setResumePending(activity.getListIndex());
                    activity.getListIndex();
                    // We also need to update the list adapter.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            activity.getListIndex();
            // The list is restored before its selection, so the selection is applied to the
            // restored list.
            if (activity.needsListRestore) {
                activity.restoreList();
                activity.restoreListSelection();
            }
        }
        // Runs last, after the playlist choice above, so playback state is synced against the
        // final playlist.
        activity.syncPlaybackState();
    }

    /**
     * Only the bound flag is cleared here; audioService keeps its reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.isPlayerBound = false;
    }
}
