/*
 * Mirrors player broadcasts in Audio29058's controls. A state change resets or re-syncs the seek
 * bar, time text, play/pause buttons, position timer and title, then redraws the list. A position
 * change moves the seek bar and time, now-playing text updates the title, and an error puts its
 * message in the title. Every broadcast is dropped unless the service is playing this screen's
 * playlist, so another screen's playback never touches these controls.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29058$AudioServiceReceiver extends BroadcastReceiver {

	final Audio29058 activity;
	
	/** Class Constructor. */
	public Audio29058$AudioServiceReceiver(Audio29058 activity) {
		this.activity = activity;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Handles broadcasts letting the activity know about changes to the current audio state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (activity.isPlayingThisPlaylist() == false) {
			return;
		}
		if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
			final String stateName = intent
					.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
			intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
			// The STATE extra must name a PlaybackState constant; valueOf throws for any other
			// string, null included.
			switch (PlaybackState.valueOf(stateName)) {
			// Stopped: finds the seek bar if none is cached, and zeroes it and the time text. It
			// shows the play button and stops positionUpdater before forcing the time view
			// visible, so the view cannot be left hidden. A title other than the no-track string
			// is blanked.
			case Stopped:
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setProgressTimeText("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.positionUpdater != null) {
					if (activity.currentTimeView != null) {
						activity.positionUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
				}
				break;
			// Playing: onPlayerBound re-reads duration, position and times from the service before
			// the pause button is shown.
			case Playing:
				activity.onPlayerBound();
				activity.updatePlayPauseButtons(true);
				if (activity.positionUpdater != null) {
					if (activity.currentTimeView != null) {
						activity.positionUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Preparing: the title comes from the service's now-playing text, and the bar and time
			// restart at 0:00 for the new track.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				if (activity.positionUpdater != null) {
					if (activity.currentTimeView != null) {
						activity.positionUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setProgressTimeText("0:00");
				break;
			// Paused: only here is positionUpdater started; every other state stops it and leaves
			// the time view visible.
			case Paused:
				activity.updatePlayPauseButtons(false);
				if (activity.positionUpdater != null) {
					activity.positionUpdater.start();
				}
				break;
			}
			
			// The adapter is told its data changed after every state broadcast, so the rows redraw
			// with the new state.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				final int position = intent.getIntExtra(
						"com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setProgressTimeText(TimeFormatter.format(position));
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
			// A null or empty text shows the no-track string. A real text is blanked while the
			// service is stopped and the title already holds something other than no-track, which
			// matches what the Stopped case leaves behind.
			if (text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
			}
			activity.setTrackTitle(text);
		} else if (!"com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)
				&& "com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
			// Only an ERROR broadcast reaches this branch; a present message replaces the title,
			// and a null one leaves it unchanged.
			final String message = intent.getStringExtra(
					"com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
			if (message != null) {
				activity.setTrackTitle(message);
			}
		}
	}
}
