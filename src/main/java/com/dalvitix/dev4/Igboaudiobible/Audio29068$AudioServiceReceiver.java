/*
 * Keeps the Audio29068 playback controls in step with the audio service's broadcasts, but only
 * while the service is playing this screen's playlist. State changes set the seek bar, the play
 * and pause buttons, the blinking time and the list rows. Position changes move the seek bar and
 * the elapsed time. Now-playing text and error messages go to the title line. The screen registers
 * this receiver in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio29068$AudioServiceReceiver extends BroadcastReceiver {

	final Audio29068 activity;

	public Audio29068$AudioServiceReceiver(Audio29068 audio) {
		super();
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Broadcasts about another playlist are dropped, so playback started from a different
		// screen never moves these controls.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTracker();
					// A stop blanks the title unless it already shows the no_track text, so that
					// placeholder stays visible.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startProgressTracker();
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTracker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// Progress restarts at zero while the next track prepares, before any
					// POSITION_CHANGED for it arrives.
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTracker();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state broadcast, including states the switch
				// ignores.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra moves the bar and the time back to 0.
					int position = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					activity.setCurrentTimeText(time);
				}
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				// Non-empty text is blanked while the service is stopped and the title is not the
				// no_track text, matching the Stopped case above; null or empty text shows the
				// no_track string instead.
				if (text != null && text.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// The title is set when the NOW_PLAYING_TEXT_CHANGED broadcast arrives.
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
				// A null message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
