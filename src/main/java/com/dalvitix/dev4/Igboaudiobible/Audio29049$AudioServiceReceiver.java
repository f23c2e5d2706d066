/*
 * Turns player broadcasts into updates of the activity's controls, but only while the activity's
 * own playlist is the one the service is playing; when another playlist is playing, every
 * broadcast is ignored. It holds the activity passed at construction and works directly on its
 * package-visible fields (audioService, progressBar, statusText) and helpers. A state change sets
 * button visibility, the blink timer, the seek bar and the title, and then redraws the list rows.
 * Position, now-playing text and error broadcasts each update one display. The activity registers
 * this receiver in onStart and unregisters it in onStop, so it only runs while the activity is
 * started.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receiver for broadcasts from AudioService
public class Audio29049$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Set once in the constructor; every branch of onReceive reads or drives this activity.
    */
   final Audio29049 activity;

   public Audio29049$AudioServiceReceiver(Audio29049 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // One check covers every action: when audioService or playlist is null, or the service plays
      // a different playlist, nothing below runs.
      if (activity.isPlayingPlaylist()) {
         if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
            intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            // valueOf needs an exact PlaybackState constant name, so the sender must include a
            // valid state extra; a missing or unknown name makes the call throw.
            PlaybackState state = PlaybackState.valueOf(stateName);
            switch (state) {
               case Preparing:
                  // Update the title text
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  // Passing true shows the pause button while buffering, so the user can cancel
                  // before playback starts.
                  activity.updatePlayPauseButtons(true);
                  // Stops any pause blink so the current time stays visible while the new track
                  // loads.
                  activity.stopProgressTimer();
                  // Reset the current time display while buffering
                  if (activity.progressBar != null) {
                     activity.progressBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  break;
               // refreshPlayback re-reads duration and position from the service and, while it is
               // playing, schedules the once-a-second progress updater.
               case Playing:
                  // Update the progress text
                  activity.refreshPlayback();
                  activity.updatePlayPauseButtons(true);
                  activity.stopProgressTimer();
                  break;
               // onPaused starts the blink timer; it does nothing until setCurrentTime has found
               // the time view.
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  activity.onPaused();
                  break;
               case Stopped:
                  // Reset the seek bar progress and the current time
                  activity.resetSeekBarAndTime();
                  activity.updatePlayPauseButtons(false);
                  activity.stopProgressTimer();

                  // Clear the title text unless it already shows "no track"
                  if (activity.statusText != null &&
                     ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                     activity.setTrackTitle("");
                  }
                  break;
               default:
                  break;
            }
            // Update the list whenever there is a state change, e.g.
            // preparing ==> playing
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The adapter is null until updateListView has run, for example while a playlist is
            // still loading.
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.progressBar != null) {
               // The position uses the same units as the seek bar maximum, which refreshPlayback
               // takes from the service duration, so the thumb and the time text agree.
               int progress = intent.getIntExtra(
                  "com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
               activity.progressBar.setProgress(progress);
               activity.setCurrentTime(TimeFormatter.format(progress));
            }
         }
         else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
            .equals(action)) {
            String text = intent.getStringExtra(
               "com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
            // A null or empty text shows the no_track string instead of a blank status line.
            if (text == null || text.length() == 0) {
               text = activity.getString(R.string.no_track);
            }
            else if (activity.audioService != null &&
               activity.audioService.getState() == PlaybackState.Stopped) {
               if (activity.statusText != null &&
                  ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                  text = "";
               }
            }
            activity.setTrackTitle(text);
         }
         else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do
         }
         else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
            // Get the error text, if any
            String errorMessage = intent.getStringExtra(
               "com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");

            // Display the error message in the status line
            if (errorMessage != null) {
               // A null message leaves the current status text in place.
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
