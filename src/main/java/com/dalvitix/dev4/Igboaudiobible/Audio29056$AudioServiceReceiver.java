/*
 * Keeps the owning activity's player controls in step with broadcasts from the audio service. A
 * broadcast is acted on only while the service holds the activity's playlist. The action string
 * then picks what to update: play/pause buttons, seek bar, time text, track title or list rows.
 * The activity's private methods are reached through its static helpers, since this separate class
 * cannot call them directly.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio29056$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio29056 audio;

  public Audio29056$AudioServiceReceiver(Audio29056 audioList)
  {
    super();
    this.audio = audioList;

  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String intentAction = intent.getAction();

    // Broadcasts are dropped when the activity has no playlist, the service is unbound, or the
    // service holds a different playlist; see isPlayingCurrentPlaylist.
    if (audio.isPlayingCurrentPlaylist())
    {
      if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(intentAction))
      {
        String stateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
        intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);

        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the STATE extra is missing.
        PlaybackState state = PlaybackState.valueOf(stateName);
        switch (state)
        {
          // A new track is loading. Show its title, show the pause button and restart the position
          // display at 0 and 0:00.
          case Preparing:
          {
            if (audio.audioService != null)
            {
              String title = audio.audioService.getNowPlayingText();
              audio.setTrackTitle(title);
            }
            Audio29056.updatePlayPauseButtonsOf(audio, true);
            Audio29056.stopProgressTimer(audio);
            if (audio.seekBar != null)
              audio.seekBar.setProgress(0);
            Audio29056.setCurrentTimeTextOf(audio, "0:00");
            break;
          }
          // The title is cleared unless it already reads no_track, so that message stays on screen
          // after a stop.
          case Stopped:
          {
            Audio29056.resetSeekBar(audio);
            Audio29056.updatePlayPauseButtonsOf(audio, false);
            Audio29056.stopProgressTimer(audio);
            if (audio.statusText != null
                && (!audio.statusText.equals(audio
                .getString(R.string.no_track))))
            {
              audio.setTrackTitle("");
            }
            break;
          }
          case Playing:
          {
            Audio29056.isStateLoggingEnabled();
            audio.refreshSeekBar();
            Audio29056.updatePlayPauseButtonsOf(audio, true);
            Audio29056.stopProgressTimer(audio);
            break;
          }
          // The progress timer runs only while paused, and it drives the blinking of the current
          // time view; Preparing, Playing and Stopped stop it and make the view visible again.
          case Paused:
          {
            Audio29056.updatePlayPauseButtonsOf(audio, false);
            Audio29056.startProgressTimer(audio);
            break;
          }
          default:
          {
            break;
          }
        }
        // Every state broadcast, including unlisted states, redraws the list rows.
        BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }

      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED"
          .equals(intentAction))
      {
        // seekBar is assigned by refreshSeekBar and cleared in onStop; without it the position is
        // not shown at all.
        if (audio.seekBar != null)
        {
          int position = intent.getIntExtra(
              "com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
          audio.seekBar.setProgress(position);
          Audio29056.setCurrentTimeTextOf(audio, Audio29056.formatTime(position));
        } else
        {
          Audio29056.isPositionLoggingEnabled();
        }

      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED"
          .equals(intentAction))
      {
        Audio29056.isNowPlayingLoggingEnabled();
        String nowPlayingText = intent
            .getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");

        // A missing or empty text shows no_track. A non-empty text becomes an empty title when the
        // service is stopped and the title is not already no_track, matching the Stopped branch.
        if (nowPlayingText != null
            && nowPlayingText.length() != 0)
        {
          if (audio.audioService != null
              && audio.audioService.getState() == PlaybackState.Stopped
              && audio.statusText != null
              && (!audio.statusText.equals(audio
                  .getString(R.string.no_track))))
          {
            nowPlayingText = "";
          }
        } else
        {
          nowPlayingText = audio
              .getString(R.string.no_track);
        }
        audio.setTrackTitle(nowPlayingText);

      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED"
          .equals(intentAction))
      {
        // nothing to update for a track change
      } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(intentAction))
      {
        String message = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");

        // Only a non-null message replaces the title; otherwise the current title is kept.
        if (message != null)
        {
          audio.setTrackTitle(message);
        }

      }
    }
  }
}
