/*
 * Turns the audio service's broadcasts into updates of the activity's player controls, and acts
 * only while the activity's playlist is the one the service holds. A state change is mapped
 * through PlaybackState to reset or refresh the seek bar, the elapsed time label, the play/pause
 * buttons and the progress timer. The list adapter is then told to redraw, so the rows follow the
 * new state. Position, now-playing text and error broadcasts update the seek bar, the elapsed time
 * and the track title directly. All work goes through the package-visible fields and methods of
 * the activity given to the constructor.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29051$AudioServiceReceiver extends BroadcastReceiver {
	final Audio29051 activity;

	public Audio29051$AudioServiceReceiver(Audio29051 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service holds another playlist, or no service is bound,
		// are ignored, so a different list never moves these controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				int type = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws when the extra is missing or is not a constant name, so the
				// sender must always include a valid state name.
				switch (PlaybackState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Only Paused starts progressUpdater; Preparing, Stopped and Playing stop it
					// and leave the elapsed time label visible.
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					// onStop clears the seek bar field, so it is looked up again here before being
					// reset to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no-track string, so that
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
					
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null) activity.progressUpdater.start();
					break;
				}
				// Runs after every state, so each row can redraw against the new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while no seek bar is known; otherwise the same
				// millisecond value drives both the bar and the elapsed time text.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio29051.formatTime(position));
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string. If the service is stopped, a
				// real title is blanked instead, unless the status already reads no-track.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (errorMessage != null) activity.setTrackTitle(errorMessage);
			}
		}
	}
}
