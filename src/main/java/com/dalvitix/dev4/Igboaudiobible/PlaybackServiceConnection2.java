/*
 * Links the Audio29073 screen to the playback service and brings their playlists together. On
 * connect it stores the service, marks it bound, updates the seek bar and handles a paused state.
 * When the screen has a playlist, it adopts the service's matching one or gives its own to an
 * empty service. It then restores settings and position if an initial selection is pending, and
 * always ends with onServiceReady.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
  implements ServiceConnection
{
	final Audio29073 audio;

	PlaybackServiceConnection2(Audio29073 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		audio.serviceBound = true;

  audio.updateSeekBar();
		Playlist playlist;
		if(audio.audioService.getState() == PlaybackState.Paused)
			Audio29073.handlePausedState(audio);
		if(audio.currentPlaylist != null && audio.audioService != null)
		{
			playlist = audio.audioService.getPlaylist();
			if(playlist != null && playlist.size() != 0)
			{
				// Taking the service's instance puts screen, adapter and service on one playlist
				// object; a different non-empty playlist is left alone.
				if(audio.currentPlaylist.isSamePlaylist(playlist))
				{
					audio.currentPlaylist = playlist;
					audio.audioService.setPlayerType(0);
					audio.audioService.setResumePending(false);
					PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			}
			else
			{
				// A null or empty service playlist is replaced by the screen's own.
				audio.audioService.setPlaylist(audio.currentPlaylist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setResumePending(false);
			}
			// Settings are restored before the list position.
			if(audio.needsInitialSelection)
			{
				Audio29073.restorePlaylistSettings(audio);
				Audio29073.restoreListPosition(audio);
			}
		}
		Audio29073.onServiceReady(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.serviceBound = false;
	}
}
