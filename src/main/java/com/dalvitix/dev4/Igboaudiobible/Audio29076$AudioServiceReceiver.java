/*
 * Keeps the activity's player controls in step with broadcasts from the audio service. A broadcast
 * is ignored unless the service holds the activity's own playlist. A state change is turned into a
 * PlaybackState and updates the title, the play/pause buttons, the seek bar, the time label and
 * the progress ticker, and then refreshes the list adapter. Position, now-playing-text and error
 * broadcasts each update one part of the screen. The receiver writes the activity's
 * package-visible fields directly; the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29076$AudioServiceReceiver extends BroadcastReceiver {

	final Audio29076 activity;

	public Audio29076$AudioServiceReceiver(Audio29076 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The check uses isPlayingThisPlaylist, so the controls do not change while the service
		// holds some other playlist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				PlaybackState playerState;
				String stateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the STATE extra is missing.
				playerState = PlaybackState.valueOf(stateName);
				switch (playerState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// Preparing, Playing and Stopped stop the ticker and force the time label
						// visible; Paused starts the ticker instead.
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						break;
					case Stopped:
						// onStop sets seekBar to null, so it may need to be looked up again before
						// it is reset to 0.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it shows something other than the
						// no_track text, so that placeholder stays.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
				}
				// Each state change redraws every row against the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The position extra sets the seek bar progress and, once formatted, the
						// current-time label. It shares a scale with the bar's max, which
						// updateSeekBar sets from getDuration.
						int seekPos = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPos);
						activity.setCurrentTime(TimeFormatter.format(seekPos));
					}
				} else {
					if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
						String npText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
						// Missing or empty text falls back to no_track. Otherwise, if the service
						// is stopped and the title already shows something other than no_track,
						// the new text becomes an empty title.
						if (npText == null || npText.length() == 0) {
							npText = activity.getString(R.string.no_track);
						} else {
							if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
								String tmpStatusText = activity.statusText;
								if (tmpStatusText != null && !tmpStatusText.equals(activity.getString(R.string.no_track))) {
									npText = "";
								}
							}
						}
						activity.setTrackTitle(npText);
					} else {
						if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
							// Nothing to do when the track changes
						} else {
							if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
								String errorMsg = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
								// A null message leaves the title as it was.
								if (errorMsg != null) {
									activity.setTrackTitle(errorMsg);
								}
							}
						}
					}
				}
			}
		}
	}
}
