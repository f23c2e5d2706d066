/*
 * Applies the playlist manager service's results to the Audio29054 activity. A loaded or expanded
 * playlist is read from the manager's static current playlist and given the activity's stored
 * repeat and shuffle modes. It is then merged with the audio service's state and shown in the
 * list. A load that finds nothing starts an expansion, and an expansion error hides the progress
 * spinner. onStart registers the receiver and onStop unregisters it.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29054$PlaylistManagerReceiver
   extends BroadcastReceiver
{
   final Audio29054 activity;

   public Audio29054$PlaylistManagerReceiver(Audio29054 audioActivity)
   {
      super();
      activity = audioActivity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Stays 1 when the service is bound and holds either no playlist or the same playlist, so
      // the new list can go straight to the service. It is set to 0 when the service is missing or
      // busy with a different playlist, so that playback is not replaced.
      int serviceStopped = 1;
      String action = intent.getAction();
      if ("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // && binds tighter than ||, so the test reads: no service, or (the service has a playlist
         // and it is a different one).
         if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
               && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            serviceStopped = 0;
         }
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         // The result comes from the manager's static current playlist, not from the broadcast's
         // extras.
         Playlist playlist = Audio29054_PlaylistManager.getCurrentPlaylist();
         if (playlist != null)
         {
            this.activity.playlist = playlist;
            // Modes come from preferences, so a reloaded list keeps the user's repeat and shuffle
            // choices.
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.applyPlaylist(this.activity.playlist);
            this.activity.refreshListAdapter(this.activity.getListView());
            this.activity.updateIndicators();
            // Only the load path writes the playlist back. The expand path depends on the
            // SAVE_AFTER_EXPANDING request that expandPlaylist sends.
            this.activity.savePlaylist();
            if (serviceStopped != 0)
            {
               // audioService is non-null here, because the flag stays 1 only when the service was
               // bound at the top of this branch.
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.setPlayerType(0);
            }
            this.activity.refreshSeekBar();
            // A paused track restarts the progress timer, as a Paused state broadcast would.
            if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && 
                    (this.activity.audioService.getState() == PlaybackState.Paused))
                this.activity.startProgressTimer();
         }
      }
      else if ("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No saved playlist was usable, so the playlist is rebuilt from the resource arrays.
         this.activity.expandPlaylist();
      } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
               && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            serviceStopped = 0;
         }
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist playlist = Audio29054_PlaylistManager.getCurrentPlaylist();
         if (playlist != null)
         {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.applyPlaylist(this.activity.playlist);
            this.activity.refreshListAdapter(this.activity.getListView());
            this.activity.updateIndicators();
            if (serviceStopped != 0)
            {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.setPlayerType(0);
            }
         }
         // Runs even when no playlist is available, so this broadcast always clears the spinner
         // that expandPlaylist started.
         this.activity.hideProgress();
      } else if (!"com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.ERROR".equals(action)) {
         String str = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
         if (str != null) {
            // valueOf throws on a STATUS value that names no PlaylistStatus. Of the statuses, only
            // ERROR_EXPANDING has a visible effect: it hides the spinner.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(str);
            switch (playlistStatus)
            {
            case ERROR_EXPANDING:
               this.activity.hideProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
