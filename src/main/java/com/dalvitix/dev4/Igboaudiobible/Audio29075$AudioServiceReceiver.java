/*
 * Updates the playback controls from AudioService broadcasts. onReceive reads the action and acts
 * only while activity.isPlayingPlaylist() holds. A state change switches the buttons, seek bar and
 * time label and then redraws the list. A position change moves the seek bar and the time text.
 * Now-playing text and error broadcasts set the title. It works through the activity's
 * package-private fields (audioService, seekBar, statusText) and its static helpers. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio29075$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * The activity whose views and fields every handled broadcast updates; set once by the
     * constructor.
     */
    final Audio29075 activity;

    public Audio29075$AudioServiceReceiver(Audio29075 audio29075audioactivity)
    {
        super();
        activity = audio29075audioactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts that arrive while the service holds another playlist, or while no service is
        // bound, are dropped whole. This keeps this screen from showing another playlist's state.
        if (activity.isPlayingPlaylist())
        {
            if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for text that names no
                // PlaybackState constant, and NullPointerException when the STATE extra is
                // missing.
                switch (PlaybackState.valueOf(stateString))
                {
                    // A new track is loading: the title is taken from the service, the pause
                    // button shows, the progress timer stops, and the seek bar and time restart at
                    // 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio29075.setPlayPauseButtons(activity, true);
                        Audio29075.showTimeCurrentView(activity);
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        Audio29075.setCurrentTime(activity, "0:00");
                        break;
                    // The title is cleared only when statusText is non-null and differs from the
                    // no_track string, so the placeholder survives a stop.
                    case Stopped:
                        Audio29075.resetSeekBar(activity);
                        Audio29075.setPlayPauseButtons(activity, false);
                        Audio29075.showTimeCurrentView(activity);
                        if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    // refreshSeekBar re-reads duration and position and, while playing, schedules
                    // the next progress update.
                    case Playing:
                        activity.refreshSeekBar();
                        Audio29075.setPlayPauseButtons(activity, true);
                        Audio29075.showTimeCurrentView(activity);
                        break;
                    // progressTimer keeps running while paused; showTimeCurrentView stops it again
                    // on the next Preparing, Stopped or Playing state.
                    case Paused:
                        Audio29075.setPlayPauseButtons(activity, false);
                        Audio29075.startProgressTimer(activity);
                        break;
                    default:
                        break;
                }
                // Runs after every state, including unmatched ones, so the rows are rebuilt from
                // the adapter after any state broadcast.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // SEEK_POSITION defaults to 0, so a broadcast without it sends the bar back to
                    // the start. The same value feeds the progress and formatTime.
                    int seekPosition = intent.getIntExtra(
                            "com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Audio29075.setCurrentTime(activity, Audio29075.formatTime(seekPosition));
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String trackTitle = intent
                        .getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track placeholder. A real text is blanked
                // while the service reports Stopped, unless statusText is null or already the
                // placeholder.
                if (trackTitle == null || trackTitle.length() == 0)
                {
                    trackTitle = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                         activity.audioService.getState() == PlaybackState.Stopped)
                {
                    if (activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        trackTitle = "";
                    }
                }
                activity.setTrackTitle(trackTitle);
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action))
            {
                // Do nothing
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action))
            {
                // A broadcast without ERROR_MESSAGE leaves the title unchanged.
                String errorMessage = intent.getStringExtra(
                        "com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
