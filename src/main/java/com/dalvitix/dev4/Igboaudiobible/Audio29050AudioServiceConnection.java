/*
 * Binds the activity to its playback service. On connect it stores the service and refreshes the
 * seek bar and timer, then reconciles the activity's playlist with the one the service holds. An
 * empty service playlist is replaced by the activity's. A matching one replaces the activity's
 * copy and the adapter's, so both share the service's instance. A pending sync then starts the
 * first track.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio29050AudioServiceConnection implements ServiceConnection {
  Audio29050AudioServiceConnection(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder binder) {
    audio.audioService = (AudioService)((LocalBinder)binder).getService();
    audio.serviceBound = true;

    audio.updateSeekBar();

    Audio29050.refreshPlaybackState();
    // Only a paused service restarts the progress timer here.
    if (audio.audioService.getState() == PlaybackState.Paused) audio.startProgressTimer();

    if (audio.playlist != null && audio.audioService != null) {
      final Playlist service_playlist = audio.audioService.getPlaylist();

      if (service_playlist == null || service_playlist.size() == 0) {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.setPlayerType(0);
        audio.audioService.setResumePending(Audio29050.getSavedSetting());
      } else {
        // A different non-empty playlist in the service is left untouched, and the player type is
        // not set.
        if (audio.playlist.isSamePlaylist(service_playlist)) {
          audio.playlist = service_playlist;
          audio.audioService.setPlayerType(0);
          audio.audioService.setResumePending(Audio29050.getSavedSetting());
          Audio29050.getSavedSetting();

          final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();

          if (adapter != null) adapter.setPlaylist(service_playlist);
        }
      }

      Audio29050.getSavedSetting();

      if (audio.needsPlaylistSync) {
        // needsPlaylistSync is cleared after track 0 starts, so a later reconnect does not start
        // it again.
        audio.playTrackAt(0);
        audio.needsPlaylistSync = false;
      }
    }

    audio.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    audio.serviceBound = false;
  }

  final Audio29050 audio;
}
