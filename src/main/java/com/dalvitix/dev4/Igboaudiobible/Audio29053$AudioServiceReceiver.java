/*
 * Turns AudioService broadcasts into updates of the Audio29053 player controls. State changes
 * switch the play and pause buttons, the progress ticker, the seek bar and the title; position
 * changes move the seek bar; text and error broadcasts set the title. Every broadcast is dropped
 * unless the activity's isPlayingPlaylist() is true, so a service busy with another playlist
 * leaves this screen alone. The receiver works directly on the activity's package-visible fields
 * and views, and Audio29053.onStart creates and registers it.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29053$AudioServiceReceiver extends BroadcastReceiver {

	final Audio29053 activity;
	
	public Audio29053$AudioServiceReceiver(Audio29053 activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Maps the STATE extra to a PlaybackState. A missing extra, or a name that is not an enum
	 * constant, gives null, and onReceive then drops the broadcast.
	 */
	private static PlaybackState parseState(String stateName) {
		if (stateName == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (activity.isPlayingPlaylist()) {
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				
				intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				
				final PlaybackState state = parseState(stateName);
				
				if (state == null) {
					return;
				}
				
				// Playing, Preparing and Stopped stop the ticker and make timeCurrent visible, but
				// only when timeCurrent has already been looked up. Paused starts the ticker
				// instead.
				switch (state) {
				case Playing:
					this.activity.updateSeekBar();
					
					this.activity.updatePlayPauseButtons(true);
					
					if (this.activity.progressTicker != null) {
						if (this.activity.timeCurrent != null) {
							this.activity.progressTicker.stop();
							this.activity.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					break;
					
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					if (this.activity.progressTicker != null) {
						this.activity.progressTicker.start();
					}
					break;
					
				// Preparing resets the seek bar to 0 and the time to 0:00 before the new track
				// reports progress, and takes the title from the service when it is bound.
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					if (this.activity.progressTicker != null) {
						if (this.activity.timeCurrent != null) {
							this.activity.progressTicker.stop();
							this.activity.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					
					this.activity.setTimeCurrent("0:00");
					
					break;
					
				case Stopped:
					// The seek bar is looked up again here because onStop sets the field to null.
					if (this.activity.seekBar == null) {
						this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
					}
					
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					
					this.activity.setTimeCurrent("0:00");
					
					this.activity.updatePlayPauseButtons(false);
					
					if (this.activity.progressTicker != null) {
						if (this.activity.timeCurrent != null) {
							this.activity.progressTicker.stop();
							this.activity.timeCurrent.setVisibility(View.VISIBLE);
						}
					}
					
					// The title is cleared only when the current status is non-null and differs
					// from the no_track string, so a shown no_track message stays.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					
					break;
					
				default:
					break;
				}
				
				// The list is redrawn after every recognised state, including the ones the switch
				// ignores, so rows can reflect the new state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// The position extra defaults to 0. It is used as seek bar progress and, once
					// formatted, as the current time text; the seek bar's maximum comes from
					// updateSeekBar.
					int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					
					this.activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				final String nowPlayingText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				
				String text = "";
				
				// Empty or missing text shows no_track. Non-empty text becomes an empty title when
				// the service is stopped and the current status is something other than no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					text = this.activity.getString(R.string.no_track);
				} else {
						text = nowPlayingText;
						
						if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped) {
							if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
								text = "";
							}
						}
				}
				
				this.activity.setTrackTitle(text);
				
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
				// An error without a message leaves the title unchanged.
				String message =  intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
				
				if (message != null) {
					this.activity.setTrackTitle(message);
				}
			}
		}
	}
}
