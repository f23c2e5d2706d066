/*
 * Turns the player service's broadcasts into updates of the owning activity's widgets. State
 * changes reset or refresh the seek bar, the time labels, the play and pause buttons and the
 * progressUpdater timer, and then redraw the list. Position broadcasts move the seek bar, text
 * broadcasts set the track title, and error broadcasts show their message in the title. Every
 * broadcast is ignored unless the owner's playlist is the one the service is playing. The receiver
 * works only through package-visible fields and methods of the owner, and it reads extras by fixed
 * string keys.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29064$AudioServiceReceiver extends
		BroadcastReceiver {

	final Audio29064 owner;

	public Audio29064$AudioServiceReceiver(Audio29064 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every action is dropped when isPlayingPlaylist is false: no bound service, no playlist,
		// or the service is playing a different playlist.
		if (owner.isPlayingPlaylist()) {
			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				// valueOf throws NullPointerException when the STATE extra is missing, and
				// IllegalArgumentException when the name is not a PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				case Preparing:
					if (owner.audioService != null) {
						owner.setTrackTitle(owner.audioService.getNowPlayingText());
					}
					owner.updatePlayPauseButtons(true);
					// The timer is stopped before the label is made VISIBLE, so no later tick of
					// progressUpdater changes the label's visibility again.
					if ((owner.progressUpdater != null) && (owner.timeCurrent != null)) {
						owner.progressUpdater.stop();
						owner.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setTimeCurrent("0:00");
					break;
				case Playing:
					owner.updateSeekBar();
					owner.updatePlayPauseButtons(true);
					if ((owner.progressUpdater != null) && (owner.timeCurrent != null)) {
						owner.progressUpdater.stop();
						owner.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// onStop clears the seekBar field, so this case looks the view up again. The
					// other cases act only when the field is already set.
					if (owner.seekBar == null) {
						owner.seekBar = (SeekBar) owner.findViewById(R.id.seekbar);
					}
					if (owner.seekBar != null) {
						owner.seekBar.setProgress(0);
					}
					owner.setTimeCurrent("0:00");
					owner.updatePlayPauseButtons(false);
					if ((owner.progressUpdater != null) && (owner.timeCurrent != null)) {
						owner.progressUpdater.stop();
						owner.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (owner.statusText != null) {
						// Any title other than the no_track text is cleared, so a stopped player
						// keeps that placeholder and blanks everything else.
						if (!owner.statusText.equals(owner.getString(R.string.no_track))) {
							owner.setTrackTitle("");
						}
					}
					break;
				case Paused:
					owner.updatePlayPauseButtons(false);
					if (owner.progressUpdater != null) {
						owner.progressUpdater.start();
					}
					break;
				}

				// Each state case ends with notifyDataSetChanged, so the adapter rebuilds its rows
				// for the new state.
				BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
				if (owner.seekBar != null) {
					// The same value goes to the seek bar and to TimeFormatter. It therefore
					// shares the unit of the seek bar's max, which updateSeekBar sets from
					// getDuration.
					int position = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
					owner.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				// A non-empty text is shown as given, except that it becomes "" while the service
				// is Stopped and the title is something other than no_track. A null or empty text
				// shows the no_track string instead.
				if (text != null && text.length() != 0) {
					if ((owner.audioService != null)
							&& (owner.audioService.getState() == PlaybackState.Stopped)) {
						if (owner.statusText != null) {
							if (!owner.statusText.equals(owner.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				else {
					text = owner.getString(R.string.no_track);
				}
				owner.setTrackTitle(text);
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
				// A broadcast with no message leaves the current title unchanged.
				if (errorMessage != null) {
					owner.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
