/*
 * Attaches the Audio29052 activity to the playback service and reconciles playlists in the same
 * way as AudioServiceConnection. On connect it stores the service, sets serviceBound, refreshes
 * the seek bar and starts the progress ticker if playback is paused. It then adopts a matching
 * non-empty service playlist or gives an empty service the activity's playlist. Disconnect only
 * clears serviceBound and leaves audioService set.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Audio29052 activity;

    AudioServiceConnectionAlt(Audio29052 audio29052) {
        activity = audio29052;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast requires a LocalBinder from this process; any other binder throws
        // ClassCastException.
        activity.audioService = (AudioService)((LocalBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.progressTicker.start();
        // With no activity playlist the reconciliation is skipped, but refreshAllViews still runs
        // at the end.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // A matching non-empty service playlist replaces the activity's object and the
            // adapter's, so all three refer to the same list. A non-matching non-empty one is left
            // alone.
            if (playlist1 != null && playlist1.size() != 0) {
                if (activity.playlist.isSamePlaylist(playlist1)) {
                    activity.playlist = playlist1;
                    activity.audioService.setPlayerType(0);
                    activity.audioService.setResumePending(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist1);
                }
            } else {
                // An absent or empty service playlist receives the activity's playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.setResumePending(false);
            }
            // autoScrollPending starts track 0 and scrolls to it after the playlists agree.
            if (activity.autoScrollPending) {
                activity.playTrack(0);
                Audio29052.scrollToPlayingItem(activity);
            }
        }
        Audio29052.refreshAllViews(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }
}
