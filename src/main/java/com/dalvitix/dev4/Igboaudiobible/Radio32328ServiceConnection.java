/*
 * Links a Radio32328 screen to the bound audio service. It first refreshes the playback UI and
 * pauses position updates if the service is paused. When the screen has a playlist, it adopts the
 * service's matching playlist or hands its own to the service, then plays track 0 if a refresh was
 * pending.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio32328ServiceConnection
  implements ServiceConnection
{
	final Radio32328 audio;

	Radio32328ServiceConnection(Radio32328 audioRef) {
		this.audio = audioRef;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		audio.serviceBound = true;

		audio.updatePlaybackUi();
		Playlist playlist;
		if(audio.audioService.getState() == PlaybackState.Paused)
			audio.pausePositionUpdater();
		if(audio.playlist != null && audio.audioService != null)
		{
			playlist = audio.audioService.getPlaylist();
			if(playlist != null && playlist.size() != 0)
			{
				// If the service holds a different non-empty playlist, neither side changes, yet a
				// pending refresh below still plays track 0.
				if(audio.playlist.isSamePlaylist(playlist))
				{
					audio.playlist = playlist;
					audio.audioService.setPlayerType(3);
					audio.audioService.setResumePending(false);
					PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			}
			else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(3);
				audio.audioService.setResumePending(false);
			}
			if(audio.refreshPending)
			{
				audio.playTrack(0);
				audio.refreshPending = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		audio.serviceBound = false;
	}
}
