package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5
implements ServiceConnection {

	final Audio29068 activity;

	AudioServiceConnection5(final Audio29068 audio) {

		activity = audio;

	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder binder) {

		activity.audioService = (AudioService) ((LocalBinder)binder).getService();
		activity.serviceBound = true;

		activity.refreshSeekBar();
		Audio29068.updatePlaybackControls();
		if (activity.audioService.getState() == PlayerState.Paused) {

			activity.updateDisplayFromServiceState();

		}

		if (activity.playlist != null && activity.audioService != null) {

			final Playlist update = activity.audioService.getPlaylist();

			// A missing or empty service playlist is replaced by this activity's playlist,
			// starting at track 0.
			if (update != null && update.size() != 0) {

				// A non-empty service playlist that is not equivalent is left alone.
				if (activity.playlist.isEquivalentTo(update)) {

					// The service's instance is adopted, so the activity and the service hold one
					// playlist object.
					activity.playlist = update;
					activity.audioService.setCurrentTrack(0);
					activity.audioService.setAudioStream(Audio29068.getCorrectStream());
					Audio29068.getCorrectStream();

					final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {

						adapter.setPlaylist(update);

					}

				}

			} else {

				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setCurrentTrack(0);
				activity.audioService.setAudioStream(Audio29068.getCorrectStream());

			}

			Audio29068.getCorrectStream();

			if (activity.needsSync) {

				activity.syncPlaybackPosition();
				activity.syncPlayerVolume();

			}

		}

		activity.refresh();

	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {

		// Only the flag is cleared here, and audioService keeps its last reference.
		activity.serviceBound = false;

	}

}
