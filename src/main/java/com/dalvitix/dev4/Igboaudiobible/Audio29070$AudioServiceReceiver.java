/*
 * Turns the audio service's broadcasts into updates of the Audio29070 screen. State changes drive
 * the seek bar, the play/pause buttons and the current-time label. Position changes move the seek
 * bar, now-playing text sets the track title, and errors show their message there. Every broadcast
 * is dropped unless the service is playing the activity's own playlist, so events from another
 * playlist leave this screen alone. It reads and writes the activity's package-visible fields
 * directly.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio29070$AudioServiceReceiver extends BroadcastReceiver {
	final Audio29070 activity;
	
	public Audio29070$AudioServiceReceiver(Audio29070 activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// isPlayingThisPlaylist is false whenever the service or the playlist is null, so every
		// branch below may use audioService without a further check.
		if (activity.isPlayingThisPlaylist()) {
			ListAdapter adapter;
			BaseAdapter baseAdapter;
			
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is absent.
				PlaybackState state = PlaybackState.valueOf(stateName);
				
				switch (state) {
					case Stopped :
						Audio29070.resetSeekBar(activity);
						activity.updatePlayPauseButtons(false);
						Audio29070.showCurrentTimeLabel(activity);
						// A stop blanks the title unless it already shows the no-track text, which
						// is kept.
						if (!(activity.statusText == null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Preparing :
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						Audio29070.showCurrentTimeLabel(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing :
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						Audio29070.showCurrentTimeLabel(activity);
						break;
					case Paused :
						activity.updatePlayPauseButtons(false);
						Audio29070.blinkCurrentTimeLabel(activity);
						break;
					default :
						break;
				}
				// After any state change the list is redrawn so its rows can show the new state.
				adapter = activity.getListAdapter();
				baseAdapter = (BaseAdapter)adapter;
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int value = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(value);
					activity.setCurrentTime(TimeFormatter.format(value));
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				
				// Empty text falls back to no_track. Non-empty text is blanked while the service
				// is stopped and the title already holds something other than no_track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && !(activity.statusText == null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
				
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
