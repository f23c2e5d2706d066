/*
 * Turns the audio service's playback broadcasts into updates of the activity's controls. State
 * changes set the seek bar, clock, play/pause buttons, progress timer and title, position changes
 * move the seek bar and clock, and text and error broadcasts set the title. It reads and writes
 * the activity's package-private fields and calls its helper methods directly, so it works only
 * with the instance given to its constructor. Nothing is updated unless the activity's playlist is
 * the one the service holds.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29066$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views and fields every broadcast updates; fixed at construction.
	 */
	final Audio29066 activity;

	public Audio29066$AudioServiceReceiver(Audio29066 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	// All branches are skipped when no service is bound, there is no playlist, or the service
    	// holds a different playlist, so broadcasts about another playlist leave this screen
    	// unchanged.
    	if (this.activity.isPlaylistPlaying()) {
	        if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
	        	// Update button images
	            String stateStr =
	                    intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
	            intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);   
	            // Enum.valueOf throws NullPointerException for a missing STATE extra and
	            // IllegalArgumentException for a name that matches no PlaybackState constant, so
	            // the sender must send an exact constant name.
	            PlaybackState playerState = PlaybackState.valueOf(stateStr);
	            
	            switch (playerState) {
		        	case Stopped:
		    			// The activity's onStop clears the seek bar reference, so it is looked up
		    			// again here before being reset.
		    			if (this.activity.seekBar == null) {
			                this.activity.seekBar = (SeekBar)this.activity.findViewById(
			                		R.id.seekbar);
		    			}
		                if (this.activity.seekBar != null) {
		                    this.activity.seekBar.setProgress(0);	                                            
		                }
		               	// A stop resets the clock to 0:00 and shows Play instead of Pause.
		               	this.activity.setCurrentTime("0:00");
						this.activity.updatePlayPauseButtons(false);  								                            
						// Stopping the progress timer and forcing the time view visible leaves the
						// clock shown whatever the timer last did to it; Preparing and Playing run
						// the same pair.
						if ((this.activity.progressUpdater != null)
								&& (this.activity.currentTimeView != null)) {
							this.activity.progressUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
		                
						// The title is cleared only when one is shown and it is not the no_track
						// text; a null status or the no_track text stays as it is.
						if ((this.activity.statusText != null)
							&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
								this.activity.setTrackTitle("");
						}	
		                
		                break;
		        	// While preparing, the title comes from the service's now-playing text, Pause
		        	// is shown and the position is reset to 0:00 before playback starts.
		        	case Preparing:
		        		if (this.activity.audioService != null) {
		        			this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
												
		        		}
						this.activity.updatePlayPauseButtons(true);  								                            
						if ((this.activity.progressUpdater != null)
								&& (this.activity.currentTimeView != null)) {
							this.activity.progressUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	                    if (this.activity.seekBar != null) {
	                        this.activity.seekBar.setProgress(0);
	                    }
                        this.activity.setCurrentTime("0:00");
		        	break;
		        	case Playing:
	    				// updateSeekBar reloads duration, position and listener from the service
	    				// and schedules the next one-second refresh while it is playing.
	    				this.activity.updateSeekBar();            
						this.activity.updatePlayPauseButtons(true);  								                            
						if ((this.activity.progressUpdater != null)
								&& (this.activity.currentTimeView != null)) {	
							// Show the time once player has started playing
							this.activity.progressUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
		        		break;
		        	// Paused shows Play and starts the progress timer, which the other three
		        	// states stop.
		        	case Paused:
						this.activity.updatePlayPauseButtons(false);
						if (this.activity.progressUpdater != null) {
							this.activity.progressUpdater.start();
						}
			        break;	        		
	            }
	            // Every state change is followed by a redraw of the list rows.
	            BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
	            if (listAdapter != null) {
	            	listAdapter.notifyDataSetChanged();
	            }
	        } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
	        	// Show the file's current playing position 
	            if (this.activity.seekBar != null) {
				   // A missing SEEK_POSITION extra counts as 0; the same value goes to the seek
				   // bar and, through TimeFormatter.format, to the clock. Nothing happens while
				   // the seek bar is detached.
				   int seekPos = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
	               this.activity.seekBar.setProgress(seekPos);		
				   this.activity.setCurrentTime(TimeFormatter.format(seekPos));
	            }
	        } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	        	// The name of the track has changed
				String nowPlayingText =
					intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				// Worked cases: non-empty text is shown, unless the service is stopped and a real
				// title is already shown, in which case the title is blanked; null or empty text
				// shows no_track.
				if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
					if ((this.activity.audioService != null)
							&& (this.activity.audioService.getState() == PlaybackState.Stopped)) {
						// Player has stopped
						if ((this.activity.statusText != null)
								&& (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
							nowPlayingText = "";
						}
					}
				} else {
					nowPlayingText =
						this.activity.getString(R.string.no_track);											
				}
				this.activity.setTrackTitle(nowPlayingText);	        	
	        } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
	        	// Track has changed
	        } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
	        	// Service encountered an error
	            String errorMessage =
					intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
	            // A missing message leaves the current title in place.
	            if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
	            }
	        }
    	}        
    }
}
