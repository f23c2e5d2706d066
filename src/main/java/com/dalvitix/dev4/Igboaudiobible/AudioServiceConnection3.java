/*
 * Wires Audio29055 to the playback service once connected: it stores the service from the binder,
 * sets isBound, refreshes the seek bar and then reconciles the screen's playlist with the
 * service's. Disconnect only clears isBound and leaves audioService set.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
	final Audio29055 audio;

	AudioServiceConnection3(Audio29055 audio1) {
		audio = audio1;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.isBound = true;
		audio.refreshSeekBar();
		Audio29055 audio1 = audio;
		if(audio.audioService.getState() == PlaybackState.Paused)
			Audio29055.startProgressTicker(audio);
		if(audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A null or empty service playlist means nothing is loaded there, so the screen's
			// playlist is handed over.
			if(playlist == null || playlist.size() == 0)
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio1 = audio;
				AudioService audioService = audio1.audioService;
				Audio29055 audio2 = audio;
				audioService.setResumePending(false);
			} else
			if(audio.playlist.isSamePlaylist(playlist))
			{
				// When both lists match, the screen adopts the service's instance so both share
				// one object, and the adapter is pointed at it too; a different playlist leaves
				// both untouched.
				audio.playlist = playlist;
				audio.audioService.setPlayerType(0);
				audio1 = audio;
				AudioService audioService = audio1.audioService;
				Audio29055 audio3 = audio;
				audioService.setResumePending(false);
				audio3 = audio;
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(audio.playlist);
			}
			audio1 = audio;
			// The pending sync plays the first track whichever branch ran above, even when the
			// service keeps a different playlist, and the flag is then cleared so it fires once.
			if(audio.pendingSync)
			{
				Audio29055.playFirstTrack(audio);
				audio.pendingSync = false;
			}
		}
		Audio29055.updateModeIndicators(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.isBound = false;
	}
}
