/*
 * Updates the Audio29073 screen from the audio service's playback broadcasts. Each broadcast is
 * handled only while isPlayingThisPlaylist() holds, so news about another playlist leaves the
 * screen alone. STATE_CHANGED drives the play/pause buttons, seek bar, blinking time and title
 * through the activity's package-visible methods, then redraws the list. POSITION_CHANGED moves
 * the seek bar and elapsed time. NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title text.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives the playback broadcasts sent by the {@link AudioService}.
 */
public class Audio29073$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * The activity whose views, playlist and service reference this receiver reads and updates; set
   * once in the constructor.
   */
  final Audio29073 activity;

  public Audio29073$AudioServiceReceiver(Audio29073 activity) {
    super();
    this.activity = activity;
  }

  /**
   * Turns the STATE extra back into an enum constant. A missing extra, or a name that is not
   * exactly a constant's name (valueOf is case-sensitive), yields null, so onReceive drops the
   * broadcast instead of throwing.
   */
  private static PlaybackState parseState(String name) {
    if (name == null) {
      return null;
    }
    try {
      return PlaybackState.valueOf(name);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts are ignored unless the service is bound and its playlist is the one this screen
    // shows.
    if (activity.isPlayingThisPlaylist()) {
      if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
        intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
        PlaybackState state = parseState(stateName);
        if (state == null) {
          return;
        }
        switch (state) {
        // Preparing shows the pause button and restarts the elapsed time at 0:00 before any
        // POSITION_CHANGED arrives.
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          activity.updatePlayPauseButtons(true);
          activity.stopBlinking();
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          break;
        case Stopped:
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.stopBlinking();
          // The title is cleared only when some text is shown and it is not the no_track text, so
          // the "no track" message survives a stop.
          if ((activity.statusText != null) && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
            activity.setTrackTitle("");
          }
          break;
        case Playing:
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.stopBlinking();
          break;
        case Paused:
          // Paused shows the play button and makes the elapsed time blink until the next
          // Preparing, Stopped or Playing state.
          activity.updatePlayPauseButtons(false);
          activity.startBlinking();
          break;
        default:
          break;
        }
        // The list is redrawn after every parsed state so its rows can reflect the new playback
        // state.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // A missing SEEK_POSITION extra reads as 0, which puts the bar and the time back at the
          // start.
          int position = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(Audio29073.formatTime(position));
        }
      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
        // An empty or missing text becomes the no_track string.
        if ((text == null) || (text.length() == 0)) {
          text = activity.getString(R.string.no_track);
        } else if ((activity.audioService != null)
            && (activity.audioService.getState() == PlaybackState.Stopped)
            && (activity.statusText != null)
            && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
          text = ""; // Keep the title empty while playback is stopped
        }
        activity.setTrackTitle(text);
      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
        // Track changes need no handling here.
      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
        String error = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
        // A missing message leaves the current title in place.
        if (error != null) {
          activity.setTrackTitle(error);
        }
      }
    }
  }
}
