/*
 * Updates the Audio29061 playback screen from service broadcasts, but only while a playlist is
 * playing. A state-change broadcast drives the play/pause buttons, seek bar, elapsed-time label
 * and progress timer, then refreshes the list adapter. Position broadcasts move the seek bar and
 * time label. Now-playing-text and error broadcasts replace the track title. Actions are told
 * apart by comparing against fixed action strings.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio29061$AudioServiceReceiver extends BroadcastReceiver {

    final Audio29061 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // We may be receiving this intent while not playing a playlist (i.e. playing an intent-invoked MP3 stream)
        boolean playingAudioPlaylist = audio.isPlayingPlaylist();
        // Every branch sits inside this check, so any broadcast received with no playlist playing
        // has no effect.
        if (playingAudioPlaylist) {
            if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                // Update image
                String stateStr;
                stateStr = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws for a null or unknown name, so the STATE extra must hold the
                // exact name of a PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(stateStr);
                String titleStr;

                switch (state) {
                    // Preparing resets the seek bar and time label to zero and passes true to
                    // updatePlayPauseButtons, as Playing does. The title is read from audioService
                    // only when that field is set.
                    case Preparing:
                        // Update play/pause button indicator
                        if (audio.audioService != null) {
                            titleStr = audio.audioService.getNowPlayingText();
                            audio.setTrackTitle(titleStr);
                        }

                        audio.updatePlayPauseButtons(true);
                        if ((audio.progressTimer != null) && (audio.timeCurrent != null)) {
                            audio.progressTimer.stop();
                            audio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");

                        break;
                    case Playing:
                        audio.updateSeekBar();
                        audio.updatePlayPauseButtons(true);
                        if ((audio.progressTimer != null) && (audio.timeCurrent != null)) {
                            audio.progressTimer.stop();
                            audio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the only state that starts progressTimer; Preparing, Playing and
                    // Stopped stop it and set timeCurrent visible.
                    case Paused:
                        audio.updatePlayPauseButtons(false);
                        if (audio.progressTimer != null) {
                            audio.progressTimer.start();
                        }
                        break;
                    case Stopped:
                        // Stopped looks the seek bar up by id when the field is still null, so the
                        // reset to zero happens even if it was never cached.
                        if (audio.seekBar == null) {
                            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");

                        audio.updatePlayPauseButtons(false);
                        if ((audio.progressTimer != null) && (audio.timeCurrent != null)) {
                            audio.progressTimer.stop();
                            audio.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        // Playback has stopped. Clear the status display unless it shows "no track".
                        if ((audio.statusText != null) && (!audio.statusText.equals(audio.getString(R.string.no_track)))) {
                            audio.setTrackTitle("");
                        }

                        break;
                    default:
                        break;
                }

                // The list is notified after every state change, whatever the state.
                // getListAdapter must return a BaseAdapter here, or the cast throws
                // ClassCastException.
                BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                if (audio.seekBar != null) {
                    // The same SEEK_POSITION value sets the seek bar progress and, through
                    // TimeFormatter, the time label, so both must use the same units. A missing
                    // extra gives 0, and the update is dropped while seekBar is null.
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText;
                nowPlayingText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    // While playback is stopped, clear the text unless the status display shows "no track"
                    if ((audio.audioService != null) && (audio.audioService.getState() == PlaybackState.Stopped) &&
                            ((audio.statusText != null) && (!audio.statusText.equals(audio.getString(R.string.no_track))))) {
                        nowPlayingText = "";
                    }
                } else {
                    // A null or empty extra shows the no_track string instead of a blank title.
                    nowPlayingText = audio.getString(R.string.no_track);
                }

                audio.setTrackTitle(nowPlayingText);
            } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
                // Errors replace the title only when the message extra is present; a null message
                // leaves the current title as it was.
                String errorMessage = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    audio.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Stores the activity this receiver updates; it must be non-null, because onReceive
     * dereferences it without a check.
     */
    public Audio29061$AudioServiceReceiver(Audio29061 audio) {
        this.audio = audio;
    }
}
