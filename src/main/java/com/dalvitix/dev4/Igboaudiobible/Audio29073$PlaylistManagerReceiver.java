/*
 * Applies Audio29073_PlaylistManager's results to the Audio29073 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's static current playlist and give it the shuffle and
 * repeat modes stored by the activity. They then pass it through applyPlaylist, rebind the list
 * and, when the service was following the old playlist, point the service at the new one. LOADED
 * also saves the playlist and refreshes the seek bar. PLAYLIST_NOT_LOADED falls back to
 * expandPlaylist, whose outcome returns later as EXPANDED or ERROR. EXPANDED and the
 * ERROR_EXPANDING status both end the refresh spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts sent by the {@link Audio29073_PlaylistManager}.
 */
public class Audio29073$PlaylistManagerReceiver extends BroadcastReceiver {

  /**
   * The activity whose playlist, list and service this receiver replaces and rebinds.
   */
  final Audio29073 activity;

  public Audio29073$PlaylistManagerReceiver(Audio29073 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // playing is taken before the activity's playlist is replaced. It is true only when
      // audioService was set and either has no playlist or its playlist's isSamePlaylist holds for
      // the old activity playlist.
      boolean playing = false;
      if (activity.audioService != null) {
        Playlist currentPlaylist = activity.audioService.getPlaylist();
        playing = (currentPlaylist == null)
            || currentPlaylist.isSamePlaylist(activity.currentPlaylist);
      }
      // The modes come from the activity's stored preferences, so the user's last shuffle and
      // repeat choice overrides whatever the loaded file holds.
      RepeatMode repeat = activity.getRepeatMode();
      PlaylistMode order = activity.getPlaylistMode();
      // A null playlist skips every update below.
      Playlist p = Audio29073_PlaylistManager.getCurrentPlaylist();
      if (p != null) {
        activity.currentPlaylist = p;
        activity.currentPlaylist.setRepeatMode(repeat);
        activity.currentPlaylist.setPlaylistMode(order);
        // currentPlaylist already points at p, so applyPlaylist compares the service's playlist
        // against the new one.
        activity.applyPlaylist(activity.currentPlaylist);
        activity.bindListView(activity.getListView());
        activity.updateModeIndicators();
        // Writes the playlist, now carrying the stored modes, back to the manager's file.
        activity.savePlaylist();
        if (playing) {
          // playing can only be true when audioService was non-null above, which this dereference
          // relies on.
          activity.audioService.setPlaylist(activity.currentPlaylist);
          activity.audioService.setPlayerType(0);
        }
        activity.updateSeekBar();
        // A paused service playing this playlist makes the elapsed time blink again after the
        // rebind.
        if ((activity.audioService != null) && activity.isPlayingThisPlaylist()
            && (activity.audioService.getState() == PlaybackState.Paused)
        ) {
          activity.startBlinking();
        }
      }
    } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A failed load is followed by a full rebuild from the resource arrays.
      activity.expandPlaylist();
    } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      boolean playing = false;
      if (activity.audioService != null) {
        Playlist currentPlaylist = activity.audioService.getPlaylist();
        playing = (currentPlaylist == null)
            || currentPlaylist.isSamePlaylist(activity.currentPlaylist);
      }
      RepeatMode repeat = activity.getRepeatMode();
      PlaylistMode order = activity.getPlaylistMode();
      Playlist p = Audio29073_PlaylistManager.getCurrentPlaylist();
      if (p != null) {
        activity.currentPlaylist = p;
        activity.currentPlaylist.setRepeatMode(repeat);
        activity.currentPlaylist.setPlaylistMode(order);
        activity.applyPlaylist(activity.currentPlaylist);
        activity.bindListView(activity.getListView());
        activity.updateModeIndicators();
        if (playing) {
          activity.audioService.setPlaylist(activity.currentPlaylist);
          activity.audioService.setPlayerType(0);
        }
      }
      // Runs whether or not a playlist came back, so the spinner never stays on after an expand
      // finishes.
      activity.hideRefreshProgress();
    } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist has been saved.
    } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.ERROR".equals(action)) {
      // A status name that is missing or not a PlaylistStatus constant is ignored. Of the parsed
      // statuses, only ERROR_EXPANDING acts here.
      String statusName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        PlaylistStatus status;
        try {
          status = PlaylistStatus.valueOf(statusName);
        } catch (IllegalArgumentException e) {
          status = null;
        }
        if (status != null) {
          switch (status) {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;
          default:
            break;
          }
        }
      }
    }
  }
}
