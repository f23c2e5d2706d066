/*
 * Turns AudioService broadcasts into updates of the Audio29057 screen: the title, the play and
 * pause buttons, the seek bar, the elapsed time and the list rows. Every broadcast is dropped
 * unless the service is playing the activity's own playlist. State changes are mapped through
 * PlaybackState and always end with a list redraw. Position, now-playing text and error broadcasts
 * each touch only their own part of the screen. The activity registers this receiver in onStart
 * and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles broadcasts from the AudioService.
 */
public class Audio29057$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Final, so one receiver instance serves exactly one activity for its whole life.
     */
    final Audio29057 activity;

    public Audio29057$AudioServiceReceiver(Audio29057 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent received) {
        String action = received.getAction();
        // Guards every branch below, so a service playing another playlist cannot change this
        // screen's controls. TRACK_CHANGED is in the registered filter but has no branch here, so
        // it has no effect.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = received.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
                received.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant, because
                // Enum.valueOf throws for a null or unknown name.
                switch (PlaybackState.valueOf(stateName)) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // Clears the title only when it is not already the "no track" text, so that
                    // text stays on screen after a stop.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;

                default:
                    break;
                }
                // Runs after every state change, so the rows can redraw the current track's state
                // marker.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position uses the same unit as the seek bar's maximum, which
                    // refreshSeekBar takes from the service's duration, and TimeFormatter turns it
                    // into the elapsed-time text.
                    int pos = received.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent(TimeFormatter.format(pos));
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = received.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the "no track" string. Non-empty text becomes
                // blank when the service is stopped and the screen does not already show "no
                // track", so a stopped player leaves no stale title.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
                String message = received.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
