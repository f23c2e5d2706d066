/*
 * Service connection for the Audio29053 player: on connect it stores the AudioService, refreshes
 * the seek bar and reconciles the activity's playlist with the one the service holds. A matching
 * non-empty service playlist replaces the activity's copy and goes into the list adapter, while a
 * null or empty one is given the activity's playlist. Pending state and track info are restored
 * only when pendingPlaylistSync is set, and onPlaybackConnected runs last.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
  implements ServiceConnection
{
  final Audio29053 activity;

  PlayerServiceConnection(Audio29053 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    // The progress ticker is started only when the service reports Paused.
    if (this.activity.audioService.getState() == PlaybackState.Paused)
      this.activity.progressTicker.start();
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // A non-empty service playlist that differs from the activity's is left alone, and the
      // activity keeps its own.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the playlist the service is already holding
        if (this.activity.playlist.isSamePlaylist(servicePlaylist))
        {
          // The activity and the adapter then both refer to the service's playlist object.
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.setPlayerType(0);
          this.activity.audioService.setResumePending(false);
          PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.setPlayerType(0);
        this.activity.audioService.setResumePending(false);
      }
      if (this.activity.pendingPlaylistSync)
      {
        this.activity.restorePendingState();
        this.activity.restoreTrackInfo();
      }
    }
    this.activity.onPlaybackConnected();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService keeps its last reference.
    this.activity.serviceBound = false;
  }
}
