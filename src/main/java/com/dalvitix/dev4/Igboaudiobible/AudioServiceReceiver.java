/*
 * Turns AudioService broadcasts into updates of Audio29067's controls, working directly on the
 * activity's package-private fields. Every broadcast is ignored unless the activity's playlist is
 * the one the service holds. State changes set the seek bar, current time, play and pause buttons
 * and title, start the progress timer only for Paused, and redraw the list afterwards. Position,
 * now-playing text and error broadcasts each update a single control.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A receiver for messages from the {@link AudioService}.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields this receiver updates. It is registered in onStart and
	 * unregistered in onStop.
	 */
	final Audio29067 audio;

	public AudioServiceReceiver(Audio29067 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (audio.isPlaylistPlaying()) {
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				// A state-changed message from the audio service.
                 String playbackStateName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
                 int playerTypeOrdinal = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                 // A missing state extra makes valueOf throw NullPointerException; an unknown name
                 // makes it throw IllegalArgumentException.
                 PlaybackState playbackState = PlaybackState.valueOf(playbackStateName);
                switch (playbackState) {
                    case Stopped:
                        // The view is looked up again because onStop clears the field.
                        if (audio.seekBar == null)
                            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
                        if (audio.seekBar != null)
                            audio.seekBar.setProgress(0);
                        audio.setCurrentTime("0:00");
                        audio.updatePlayButtons(false);

                        // Stopping the timer also forces the time view visible, so it is not left
                        // hidden.
                        if (audio.progressTimer != null) {
                            if (audio.currentTimeView != null) {
                                audio.progressTimer.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is cleared on stop unless it already shows the no_track
                        // placeholder.
                        if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
                            audio.setTrackTitle("");
                        break;
                    case Preparing:
                        if (audio.audioService != null) {
                            String nowPlayingText = audio.audioService.getNowPlayingText();
                            audio.setTrackTitle(nowPlayingText);
                        }

                        audio.updatePlayButtons(true);

                        if (audio.progressTimer != null) {
                            if (audio.currentTimeView != null) {
                                audio.progressTimer.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (audio.seekBar != null)
                            audio.seekBar.setProgress(0);
                        audio.setCurrentTime("0:00");
                        break;
                    case Paused:
                        audio.updatePlayButtons(false);
                        if (audio.progressTimer != null) {
                            audio.progressTimer.start();
                        }
                        break;
                    case Playing:
                        audio.updateSeekBar();

                        audio.updatePlayButtons(true);

                        if (audio.progressTimer != null) {
                            if (audio.currentTimeView != null) {
                                audio.progressTimer.stop();
                                audio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
                
				// The list is redrawn after every state change so the rows can show the new state.
				BaseAdapter playlistAdapter = (BaseAdapter)audio.getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.notifyDataSetChanged();
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
					audio.seekBar.setProgress(seekPosition);
					audio.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no_track placeholder. Non-empty text becomes ""
				// while the service is stopped, unless the title already shows the placeholder.
				if (nowPlayingText != null && nowPlayingText.length() != 0) {
					// Clear stale text while stopped.
					if (audio.audioService != null && audio.audioService.getState() == PlaybackState.Stopped
							&& audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
						nowPlayingText = "";
				} else {
					nowPlayingText = audio.getString(R.string.no_track);
				}
				audio.setTrackTitle(nowPlayingText);
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
				// Errors go into the title line; a null message leaves the title as it is.
				String errorMessage = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					audio.setTrackTitle(errorMessage);
			}
		}
	}
}
