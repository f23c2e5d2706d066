/*
 * Wires Audio29056 to the playback service once connected: it stores the service from the binder,
 * sets serviceBound, refreshes the seek bar and then reconciles the screen's playlist with the
 * service's. Disconnect only clears serviceBound and leaves audioService set.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio29056 audio1 = audio;
		Audio29056.isPositionLoggingEnabled();
		if(audio.audioService.getState() == PlaybackState.Paused)
			Audio29056.startProgressTimer(audio);
		if(audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();
			audio1 = audio;
			// A null or empty service playlist means nothing is loaded there, so the screen's
			// playlist is handed over.
			if(playlist == null || playlist.size() == 0)
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio1 = audio;
				AudioService audioService = audio1.audioService;
				Audio29056 audio2 = audio;
				// The resume-pending flag takes whatever Audio29056.isCacheLoggingEnabled returns,
				// not a fixed value.
				audioService.setResumePending(Audio29056.isCacheLoggingEnabled());
			} else
			if(audio.playlist.isSamePlaylist(playlist))
			{
				// When both lists match, the screen adopts the service's instance so both share
				// one object, and the adapter is pointed at it; a different playlist leaves both
				// untouched.
				audio.playlist = playlist;
				audio.audioService.setPlayerType(0);
				audio1 = audio;
				AudioService audioService = audio1.audioService;
				Audio29056 audio3 = audio;
				audioService.setResumePending(Audio29056.isCacheLoggingEnabled());
				audio3 = audio;
				Audio29056.isCacheLoggingEnabled();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(audio.playlist);
			}
			audio1 = audio;
			Audio29056.isCacheLoggingEnabled();
			// This runs whichever branch was taken above; clearPlaylistNeedsSync makes it fire
			// once.
			if(audio.playlistNeedsSync)
			{
				Audio29056.playFirstTrack(audio);
				Audio29056.clearPlaylistNeedsSync(audio);
			}
		}
		Audio29056.updateIndicators(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}

	final Audio29056 audio;

	AudioServiceConnection5(Audio29056 audio1) {
		audio = audio1;
	}
}
