/*
 * Turns playback broadcasts from the audio service into updates on the owning activity's controls:
 * the title, the play and pause buttons, the seek bar, the elapsed time and the sleep timer. Every
 * broadcast is ignored unless the activity's playlist is the one the service is playing, so a
 * service playing another list never touches this screen. State changes switch on the
 * PlaybackState name carried in the intent and then redraw the list so row indicators follow.
 * Position, now-playing text and error broadcasts each update a single view. The activity creates
 * and registers this receiver in onStart and unregisters it in onStop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29060$AudioServiceReceiver extends BroadcastReceiver {
		final Audio29060 activity;
		
		public Audio29060$AudioServiceReceiver(Audio29060 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();
			
			// isPlayingPlaylist also requires a bound service, so the branches below can reach
			// audioService through the activity.
			if (activity.isPlayingPlaylist()) {
				if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
					String playbackState = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
					intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					
					// The STATE extra must hold the exact name of a PlaybackState constant,
					// because valueOf throws on null or on an unknown name.
					switch (PlaybackState.valueOf(playbackState)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						
						// The sleep timer is stopped on preparing, playing and stopped, and
						// started only on paused, so its countdown runs only while playback is
						// paused.
						if (activity.sleepTimer != null && activity.timeCurrent != null) {
	    						activity.sleepTimer.stop();
	    						activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						// onStop clears the cached seek bar, so it is looked up again here before
						// it is reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeCurrent("0:00");
						
						activity.updatePlayPauseButtons(false);
						
						if (activity.sleepTimer != null && activity.timeCurrent != null) {
	    						activity.sleepTimer.stop();
	    						activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						
						// The title is blanked only when it shows real text, so the no_track
						// placeholder stays in place.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						
						if (activity.sleepTimer != null && activity.timeCurrent != null) {
	    						activity.sleepTimer.stop();
	    						activity.timeCurrent.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
				
						if (activity.sleepTimer != null) {
	    						activity.sleepTimer.start();
						}
						break;
					default:
						break;
					}
					
					// The cast relies on the adapter that refreshList installs.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
					final SeekBar bar = activity.seekBar;
					
					if (bar != null) {
						// The position is in the same units as the bar's maximum, which
						// updateSeekBar sets from the service's duration. A missing extra gives 0.
						int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
						bar.setProgress(seekPosition);
						activity.setTimeCurrent(TimeFormatter.format(seekPosition));
					}
				} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
					// Missing or empty text shows no_track. If the service is stopped while the
					// title still shows real text, the title is blanked instead, as in the Stopped
					// case.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = activity.getString(R.string.no_track);
					} else if (activity.audioService != null) {
						final PlaybackState playbackState = activity.audioService.getState();
						if (playbackState == PlaybackState.Stopped && 
								activity.statusText != null && 
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
					
					activity.setTrackTitle(nowPlaying);
				} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
					final String errorMessage = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
