package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for broadcasts from PlaylistManager
public class Audio29049$PlaylistManagerReceiver extends BroadcastReceiver {
   /**
    * Kept for the receiver's lifetime; onStart creates a new receiver for each registration.
    */
   final Audio29049 activity;

   public Audio29049$PlaylistManagerReceiver(Audio29049 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_LOADED"
         .equals(action)) {
         // Worked out before activity.playlist is replaced below, so it compares the player with
         // the previous playlist. A player with no playlist counts as the same.
         boolean playerOnSamePlaylist =
            activity.audioService != null &&
            (activity.audioService.getPlaylist() == null ||
             activity.audioService.getPlaylist().isSamePlaylist(
                activity.playlist));
         // Get the new playlist
         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist playlist = Audio29049_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            activity.playlist = playlist;
            // Synchronize the playlist's shuffle and repeat modes to match
            // the user preferences for this activity
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            // The player's position and state are copied onto the new playlist before the list is
            // drawn, so the current track marker is right.
            activity.syncPlayerPlaylist(activity.playlist);
            // Update the list view
            activity.updateListView(activity.getListView());
            activity.updateIndicators();
            // The synced playlist is written back to the playlist file.
            activity.savePlaylist();

            // If the player was using this playlist, pass it the new playlist
            if (playerOnSamePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.setPlayerType(0);
            }
            activity.refreshPlayback();
            if (activity.audioService != null && activity.isPlayingPlaylist() &&
               activity.audioService.getState() == PlaybackState.Paused) {
               // A paused track blinks its current time, as the service receiver does on Paused.
               activity.onPaused();
            }
         }
      }
      else if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
         .equals(action)) {
         // With no usable saved playlist, the playlist is built again from the track resources.
         activity.expandPlaylist();
      }
      else if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
         .equals(action)) {
         // Same order as the loaded case: compare with the old playlist first, then replace it.
         boolean playerOnSamePlaylist =
            activity.audioService != null &&
            (activity.audioService.getPlaylist() == null ||
             activity.audioService.getPlaylist().isSamePlaylist(
                activity.playlist));
         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist playlist = Audio29049_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            activity.playlist = playlist;
            // Synchronize the playlist's shuffle and repeat modes to match
            // the user preferences for this activity
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncPlayerPlaylist(activity.playlist);
            // Update the list view
            activity.updateListView(activity.getListView());
            activity.updateIndicators();
            // If the player was using this playlist, pass it the new playlist
            if (playerOnSamePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.setPlayerType(0);
            }
         }
         // The spinner is hidden even when the manager has no playlist to hand over.
         activity.hideRefreshProgress();
      }
      else if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_SAVED"
         .equals(action)) {
         // Nothing to do
      }
      else if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.ERROR"
         .equals(action)) {
         String status = intent.getStringExtra(
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
         if (status != null) {
            // valueOf throws IllegalArgumentException for a status name that is not a
            // PlaylistStatus. Only ERROR_EXPANDING hides the spinner.
            PlaylistStatus playlistStatus =
               PlaylistStatus.valueOf(status);
            switch (playlistStatus) {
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
