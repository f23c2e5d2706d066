/*
 * Turns AudioService broadcasts into updates of the Radio32328 screen, working directly on the
 * activity's package-private fields and methods. Nothing happens unless the service holds the
 * activity's playlist. STATE_CHANGED drives the play/pause buttons, blink timer, seek bar and
 * title. POSITION_CHANGED updates the elapsed time, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows its message as the title. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio32328$AudioServiceReceiver extends BroadcastReceiver {
    final Radio32328 radio;

    public Radio32328$AudioServiceReceiver(Radio32328 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService or playlist is null, so broadcasts
        // that arrive before binding, or that come from a service playing another playlist, are
        // dropped.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                String statusVal = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException when the STATE extra is not a
                // PlaybackState constant name, and NullPointerException when the extra is absent;
                // neither is caught here.
                PlaybackState status = PlaybackState.valueOf(statusVal);
                switch (status) {
                // A new track is starting: show its title, switch to the pause button, stop any
                // blinking and reset the seek bar and time to zero.
                case Preparing:
                    if (radio.audioService != null) {
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayPauseButtons(true);
                    radio.resumePositionUpdater();
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                case Playing:
                    radio.updatePlaybackUi();
                    radio.updatePlayPauseButtons(true);
                    radio.resumePositionUpdater();
                    break;
                // Paused starts the blink timer, so the elapsed time flashes until another state
                // arrives.
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    radio.pausePositionUpdater();
                    break;
                // The title is cleared only when it shows something other than the no_track text,
                // so that placeholder survives a stop.
                case Stopped:
                    radio.resetSeekBar();
                    radio.updatePlayPauseButtons(false);
                    radio.resumePositionUpdater();
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so the list reflects the new state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION feeds both the seek bar and TimeFormatter. Without a seek bar only
                // the time text changes, and a missing extra shows position 0.
                if (radio.seekBar != null) {
                    int position = 0;
                    position = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = 0;
                    position = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
                // While the service is stopped and a real title shows, the new text clears the
                // title instead; an empty or missing text shows the no_track placeholder.
                if (statusText != null && statusText.length() != 0) {
                    // Keep the title cleared while the player is stopped.
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        statusText = "";
                    }
                } else {
                    statusText = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(statusText);
            } else if (!"com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)
                    && "com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
