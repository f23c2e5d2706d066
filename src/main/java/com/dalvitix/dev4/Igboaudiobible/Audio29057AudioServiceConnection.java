package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio29057 to the player (a copy of PlayerServiceConnection2 for this screen). An empty
 * player queue is seeded from this screen; a player holding this same playlist replaces the
 * screen's copy.
 */
final class Audio29057AudioServiceConnection implements ServiceConnection
{
    final Audio29057 activity;

    /* package */ Audio29057AudioServiceConnection(Audio29057 activity)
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
        activity.isBound = true;
        activity.refreshSeekBar();
        // Start the elapsed time blinking while paused.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startTimeBlinking();
        }
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist playlist = activity.audioService.getPlaylist();
            // If the player doesn't have a playlist yet, set ours.
            if ((playlist == null) || (playlist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.setResumePending(false);
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                // The player holds this playlist: its copy becomes the screen's.
                activity.playlist = playlist;
                activity.audioService.setPlayerType(0);
                activity.audioService.setResumePending(false);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            if (activity.pendingServiceSync) {
                activity.playTrack(0);
                activity.pendingServiceSync = false;
            }
        }
        activity.updateModeIndicators();
    }

    /**
     * Only the bound flag is cleared here; audioService keeps its reference.
     */
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.isBound = false;
    }
}
