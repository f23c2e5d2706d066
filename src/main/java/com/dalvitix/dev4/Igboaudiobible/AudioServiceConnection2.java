/*
 * Connection callback that stores the bound AudioService on Audio29054, refreshes the seek bar and
 * starts the progress timer if playback is paused. It then reconciles playlists. A service with no
 * playlist receives the screen's one, and a matching one replaces the screen's copy and the
 * adapter's contents. When needsSync is set, it plays track 0 and refreshes the playlist state.
 * Indicators are updated last in every case.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
    implements ServiceConnection
{

    final Audio29054 audio;

    AudioServiceConnection2(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((LocalBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused)
        {
            audio.startProgressTimer();
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the screen's playlist; a different
            // non-empty one is left untouched and the player type is not set.
            if (playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setResumePending(false);
            } else
            if (audio.playlist.isSamePlaylist(playlist))
            {
                // The screen and its adapter switch to the service's own instance instead of
                // keeping a separate copy.
                audio.playlist = playlist;
                audio.audioService.setPlayerType(0);
                audio.audioService.setResumePending(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if (playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            if (audio.needsSync)
            {
                audio.playTrack(0);
                audio.refreshPlaylistState();
            }
        }
        audio.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; audioService still refers to the last service object.
        audio.serviceBound = false;
    }
}
