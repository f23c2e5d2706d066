/*
 * Binds the Audio29061 screen to the playback service and reconciles their playlists. On connect
 * it stores the service, refreshes the seek bar and the paused-state display, and then syncs the
 * playlist. A service with no playlist gets the screen's own, while a service already on the same
 * list has its playlist object adopted by the screen. Any pending seek is applied afterwards, and
 * onServiceReady runs last whether or not a playlist was synced.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29061PlaybackServiceConnection
  implements ServiceConnection
{
  final Audio29061 audio;

  Audio29061PlaybackServiceConnection(Audio29061 audio29061)
  {
    this.audio = audio29061;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
  {
    this.audio.audioService = ((AudioService)((LocalBinder)iBinder).getService());
    this.audio.serviceConnected = true;
    this.audio.updateSeekBar();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      Audio29061.handlePausedState(this.audio);
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist localPlaylist = this.audio.audioService.getPlaylist();
      if ((localPlaylist == null) || (localPlaylist.size() == 0))
      {
        // The service has no playlist yet: hand it ours
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.setPlayerType(0);
        this.audio.audioService.setResumePending(Audio29061.getPlaylistPosition());
      }
      else if (this.audio.playlist.isSamePlaylist(localPlaylist))
      {
        // Taking the service's instance puts the screen and the service on one object, so index
        // changes the service makes show up here; the adapter is pointed at the same object.
        this.audio.playlist = localPlaylist;
        this.audio.audioService.setPlayerType(0);
        AudioService localAudioService = this.audio.audioService;
        localAudioService.setResumePending(Audio29061.getPlaylistPosition());
        Audio29061.getPlaylistPosition();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.setPlaylist(localPlaylist);
      }
      Audio29061.getPlaylistPosition();
      if (this.audio.pendingAutoSeek)
      {
        Audio29061.seekToPendingPosition(this.audio);
        Audio29061.refreshPendingItems(this.audio);
      }
    }
    Audio29061.onServiceReady(this.audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.audio.serviceConnected = false;
  }
}
