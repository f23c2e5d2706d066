/*
 * Applies results from the playlist manager service to the owning activity. A loaded or expanded
 * playlist is read from the manager's static current playlist and given the activity's stored
 * repeat and shuffle modes. It is then synchronised with the audio service and shown in the list
 * and indicators. A failed load starts an expansion, and an expansion error hides the refresh
 * progress. The load path also saves the playlist again, refreshes the seek bar and restarts the
 * paused-state timer.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29056$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio29056 audio;

    public Audio29056$PlaylistManagerReceiver(Audio29056 audioList)
    {
        super();
        this.audio = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        if ("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(intentAction))
        {
            // Computed before audio.playlist is replaced. Playback is handed over only when the
            // service is bound and either has no playlist or holds one matching the old activity
            // playlist.
            boolean keepPlayback = audio.audioService != null
                    && (audio.audioService.getPlaylist() == null || audio.audioService
                    .getPlaylist().isSamePlaylist(audio.playlist));
            // Modes are taken from preferences, so the user's last choice overrides whatever the
            // loaded playlist carried.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode shuffleMode = audio.getShuffleMode();
            Playlist newPlaylist = Audio29056_PlaylistManager
                    .getCurrentPlaylist();
            // A null result leaves the activity's playlist and screen unchanged.
            if (newPlaylist != null)
            {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(shuffleMode);

                // May move the new list's current index to the track the service is playing and
                // copies the service's playback state, before the list is drawn.
                Audio29056.syncServicePlaylist(audio, audio.playlist);

                Audio29056.refreshListAdapterOf(audio, audio.getListView());

                Audio29056.updateIndicators(audio);
                // Writes the freshly loaded playlist back through the manager under the same JSON
                // file name.
                audio.savePlaylist();
                if (keepPlayback)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }
                Audio29056.isStateLoggingEnabled();
                audio.refreshSeekBar();
                Audio29056.isPositionLoggingEnabled();
                // If the service is paused on this playlist, the timer is restarted so the paused
                // display resumes after the reload.
                if (audio.audioService != null
                        && audio.isPlayingCurrentPlaylist()
                        && audio.audioService.getState() == PlaybackState.Paused)
                {
                    Audio29056.startProgressTimer(audio);
                }
                Audio29056.isCacheLoggingEnabled();
            }

        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(intentAction))
        {
            // No stored playlist could be loaded, so the list is rebuilt from resources.
            // expandPlaylist shows the progress action, and the PLAYLIST_EXPANDED branch below
            // finishes the work.
            audio.expandPlaylist();

        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(intentAction))
        {
            // Same hand-over test as the load branch, taken before the playlist is swapped.
            boolean keepPlayback = audio.audioService != null
                    && (audio.audioService.getPlaylist() == null || audio.audioService
                    .getPlaylist().isSamePlaylist(audio.playlist));
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode shuffleMode = audio.getShuffleMode();
            Playlist newPlaylist = Audio29056_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null)
            {
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(shuffleMode);

                Audio29056.syncServicePlaylist(audio, audio.playlist);

                Audio29056.refreshListAdapterOf(audio, audio.getListView());

                Audio29056.updateIndicators(audio);

                // No save call here: expandPlaylist already asked the manager to save with
                // SAVE_AFTER_EXPANDING.
                if (keepPlayback)
                {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }
                Audio29056.isCacheLoggingEnabled();
            }
            // Runs even when no playlist was produced, so the spinner started by expandPlaylist is
            // always cleared on this broadcast.
            audio.hideProgressAction();

        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(intentAction))
        {
            // nothing to do once the playlist is saved
        } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.ERROR"
                .equals(intentAction))
        {
            String statusText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // Enum.valueOf throws IllegalArgumentException for an unknown status name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                    // Only an expansion error clears the progress action; other error statuses
                    // change nothing.
                    case ERROR_EXPANDING:
                    {
                        audio.hideProgressAction();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }

        }
    }
}
