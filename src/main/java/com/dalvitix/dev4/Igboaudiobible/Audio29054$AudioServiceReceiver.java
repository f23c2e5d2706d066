/*
 * Turns the audio service's broadcasts into screen updates on the Audio29054 activity, but only
 * while that activity's playlist is the one the service holds. State changes drive the play and
 * pause buttons, the seek bar and the progress timer, then redraw the list. Position broadcasts
 * move the seek bar and time label. Now-playing text and error broadcasts set the track title. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio29054$AudioServiceReceiver extends BroadcastReceiver {
   final Audio29054 activity;

   public Audio29054$AudioServiceReceiver(Audio29054 audioActivity) {
      super();
      activity = audioActivity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      // Broadcasts about some other playlist are dropped, so a service playing a different list
      // never changes this screen.
      if (activity.isPlayingPlaylist()) {
         if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED"
               .equals(action)) {
            String state = intent
                  .getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
            int playerType = intent
                  .getIntExtra(
                        "com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE",
                        0);
            // Enum.valueOf throws if the STATE extra is missing or names no PlaybackState
            // constant, so senders must include a valid name.
            switch (PlaybackState.valueOf(state)) {
               case Preparing: {
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService
                           .getNowPlayingText());
                  }
                  activity.updatePlayButtons(true);
                  // Preparing, Stopped and Playing stop the progress timer, which leaves the time
                  // label visible; only Paused starts it.
                  activity.stopProgressTimer();
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  break;
               }
               case Stopped:
                  this.activity.resetSeekBar();
                  this.activity.updatePlayButtons(false);
                  this.activity.stopProgressTimer();
                  // A title other than the no-track text is cleared on stop; the no-track text
                  // itself stays on screen.
                  if (this.activity.statusText != null && !this.activity.statusText
                        .equals(this.activity.getString(R.string.no_track))) {
                     this.activity.setTrackTitle("");
                  }
                  break;
               case Playing: {
                  this.activity.refreshSeekBar();
                  this.activity.updatePlayButtons(true);
                  this.activity.stopProgressTimer();
                  break;
               }
               case Paused: {
                  this.activity.updatePlayButtons(false);
                  this.activity.startProgressTimer();
                  break;
               }
               default:
                  break;
            }
            // Each handled state change ends by redrawing the list, so rows bound to the playlist
            // reflect the new state.
            BaseAdapter baseAdapter2 = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter2 != null) {
               baseAdapter2.notifyDataSetChanged();
            }
         } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED"
                 .equals(action)) {
            if (this.activity.seekBar != null) {
               int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(seekPosition);
               this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
         } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
                 .equals(action)) {
            String nowPlayingText = intent
                  .getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no-track string. Non-empty text is blanked when
            // the service is already stopped and the title shows something other than the no-track
            // string, which matches what the Stopped case leaves on screen.
            if ((nowPlayingText != null)
                  && (nowPlayingText.length() != 0)) {
               if ((this.activity.audioService != null)
                     && (this.activity.audioService.getState() == PlaybackState.Stopped)
                     && (this.activity.statusText != null)
                     && (!this.activity.statusText.equals(activity.getString(R.string.no_track)))) {
                  nowPlayingText = "";
               }
            } else {
               nowPlayingText = activity.getString(R.string.no_track);
            }
            this.activity.setTrackTitle(nowPlayingText);
         } else if (!"com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED"
                 .equals(action)
                 && "com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
            final String errorMessage = intent
                  .getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
            // A missing message leaves the current title in place.
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }

}
