/*
 * Turns AudioService broadcasts into updates of the audio activity's controls. A broadcast is
 * ignored unless the service is playing the activity's playlist. When it is, a state change sets
 * the seek bar, play/pause buttons, progress ticker and title and then redraws the list. A
 * position change moves the seek bar and current time, a now-playing change sets the title, and an
 * error replaces the title with its message.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio29055$AudioServiceReceiver extends BroadcastReceiver {

    final Audio29055 activity;

    public Audio29055$AudioServiceReceiver(Audio29055 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This gate means broadcasts about another playlist, or ones arriving while the activity
        // has no service, change nothing.
        if (activity.isPlayingPlaylist()) {
            if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
                int playerType = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or names no PlaybackState constant.
                PlaybackState playbackState = PlaybackState.valueOf(state);

                switch (playbackState) {
                    // Playing stops the ticker and paused starts it; see the activity's
                    // startProgressTicker and stopProgressTicker.
                    case Playing:
                        activity.refreshSeekBar();
                        Audio29055.setPlayPauseButtons(activity, true);
                        Audio29055.stopProgressTicker(activity);
                        break;
                    case Paused:
                        Audio29055.setPlayPauseButtons(activity, false);
                        Audio29055.startProgressTicker(activity);
                        break;
                    case Stopped:
                        Audio29055.resetSeekBar(activity);
                        Audio29055.setPlayPauseButtons(activity, false);
                        Audio29055.stopProgressTicker(activity);
                        // The title is blanked only when it shows something other than the
                        // no_track text, so that message stays visible after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // A new track is loading: the title comes from the service, and the bar and
                    // current time restart at zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio29055.setPlayPauseButtons(activity, true);
                        Audio29055.stopProgressTicker(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio29055.setCurrentTime(activity, "0:00");
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so its rows follow the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar's maximum, which
                    // refreshSeekBar sets from the service duration.
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Audio29055.setCurrentTime(activity, TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
                // Example: an empty text shows the no_track string. A non-empty text becomes ""
                // while the service is stopped and the title is not already no_track, matching the
                // Stopped branch above.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);

            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
