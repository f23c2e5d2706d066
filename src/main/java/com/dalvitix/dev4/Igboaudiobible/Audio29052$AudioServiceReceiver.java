/*
 * Turns playback broadcasts from the audio service into updates on the Audio29052 screen: the play
 * and pause buttons, the seek bar, the elapsed time and the track title. Every broadcast is
 * ignored unless the activity's playlist is the one the service holds, so playback of another
 * playlist never changes this screen. State changes switch on the PlaybackState name carried in
 * the intent and then redraw the list adapter. Position, title and error broadcasts each update a
 * single view. The receiver writes the activity's package-private fields directly, and those views
 * may still be null, so each one is checked before use.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29052$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views, service reference and helper methods this receiver reads and writes;
	 * it is set once in the constructor.
	 */
	final Audio29052 audio;

	public Audio29052$AudioServiceReceiver(Audio29052 activity) {
		super();
		this.audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action is gated here; isPlayingThisPlaylist also needs a bound service and a
		// loaded playlist, so nothing updates before binding.
		if (audio.isPlayingThisPlaylist()) {
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant and NullPointerException when the STATE extra is absent, so senders
				// must always include a valid name.
				final PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				
				case Preparing:
					if (audio.audioService != null) {
						audio.setTrackTitle(audio.audioService.getNowPlayingText());
					}
					// Passing true shows the pause button, since this branch runs only while this
					// playlist is in the service.
					audio.updatePlayPauseButtons(true);
				    if (audio.progressTicker != null && audio.currentTimeView != null) {
				    	// The ticker runs only while paused; stopping it and forcing the time view
				    	// visible leaves the elapsed time shown steadily.
				    	audio.progressTicker.stop();
				    	audio.currentTimeView.setVisibility(View.VISIBLE);
				    }
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setCurrentTime("0:00");
					break;
					
				case Stopped:
					if (audio.seekBar == null) {
						// onStop clears seekBar, so it is looked up again here to make sure the
						// reset to zero still reaches the view.
						audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
					} 
					if (audio.seekBar != null) {
						audio.seekBar.setProgress(0);
					}
					audio.setCurrentTime("0:00");
					audio.updatePlayPauseButtons(false);
				    if (audio.progressTicker != null && audio.currentTimeView != null) {
				    	audio.progressTicker.stop();
				    	audio.currentTimeView.setVisibility(View.VISIBLE);
				    }
				    // The title is cleared on stop unless it already shows the no_track text,
				    // which is kept.
				    if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
				    	audio.setTrackTitle("");
					break;
					
				case Playing:
					// updateSeekBar re-reads the duration and position from the service and
					// schedules the one-second progress update while playing.
					audio.updateSeekBar();
					audio.updatePlayPauseButtons(true);
				    if (audio.progressTicker != null && audio.currentTimeView != null) {
				    	audio.progressTicker.stop();
				    	audio.currentTimeView.setVisibility(View.VISIBLE);
				    }
				    break;
				    
				case Paused:
					audio.updatePlayPauseButtons(false);
				    if (audio.progressTicker != null) {
				    	// Paused is the only state that starts the ticker; every other handled
				    	// state stops it.
				    	audio.progressTicker.start();
				    }
				    break;

				default:
					break;
				}
				// Rows are redrawn after each state change so they match the new playback state.
				BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					// A missing extra reads as 0; the same value drives both the bar and the
					// formatted time text.
					int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION",0);
					audio.seekBar.setProgress(seekPosition);
					audio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track; otherwise, while the service is stopped,
				// the title is blanked the same way the Stopped case does.
				if (title == null || title.length() == 0) {
					title = audio.getString(R.string.no_track);
				} else {
					if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped &&
						audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
							title = "";
				}
				audio.setTrackTitle(title);
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update when the track changes
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
				// A missing message leaves the current title as it is.
				String error = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
				if (error != null)
					audio.setTrackTitle(error);
			}
		}
	}
}
