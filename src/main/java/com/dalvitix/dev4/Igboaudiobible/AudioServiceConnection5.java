package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio29056 to the playback service. An empty service queue is seeded from this screen. A
 * differing service list replaces this screen's list.
 */
final class AudioServiceConnection5 implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio29056 audio1 = audio;
		Audio29056.access$3900();
		if(audio.audioService.getPlaybackState() == PlayerState.Paused)
			Audio29056.access$6400(audio);
		if(audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();
			audio1 = audio;
			if(playlist == null || playlist.size() == 0)
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setTrackIndex(0);
				audio1 = audio;
				AudioService audioService = audio1.audioService;
				Audio29056 audio2 = audio;
				audioService.loadTrack(Audio29056.access$4600());
			} else
			if(audio.playlist.differsFrom(playlist))
			{
				audio.playlist = playlist;
				audio.audioService.setTrackIndex(0);
				audio1 = audio;
				AudioService audioService = audio1.audioService;
				Audio29056 audio3 = audio;
				audioService.loadTrack(Audio29056.access$4600());
				audio3 = audio;
				Audio29056.access$4600();
				PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(audio.playlist);
			}
			audio1 = audio;
			Audio29056.access$4600();
			// playlistNeedsSync is only handled when this screen has a playlist.
			if(audio.playlistNeedsSync)
			{
				Audio29056.access$7200(audio);
				Audio29056.access$7300(audio);
			}
		}
		Audio29056.access$6700(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}

	final Audio29056 audio;

	AudioServiceConnection5(Audio29056 audio1) {
		audio = audio1;
	}
}
