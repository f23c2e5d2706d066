/*
 * Reacts to the playlist manager's broadcasts for Audio29058. A loaded or expanded playlist
 * becomes the screen's playlist, takes the stored repeat and shuffle modes, and is reconciled with
 * the service's current track before the list and indicators refill. A loaded playlist is also
 * saved and re-syncs the seek controls. A not-loaded result starts an expansion, and an
 * ERROR_EXPANDING status hides the refresh spinner.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio29058$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio29058 activity;
	
	/** Class Constructor. */
	public Audio29058$PlaylistManagerReceiver(Audio29058 activity) {
		this.activity = activity;
	}

	/**
	 * Hands the new playlist to the service while keeping its place. If the service holds a
	 * different object that isSamePlaylist accepts, the current index is carried over; when that
	 * index is missing or stale, the service's current item is looked up by item, then by URI. For
	 * example, an item found at 4 makes index 4 current in the new list. A service holding some
	 * other playlist returns early and is left untouched. prepareComparison is called before
	 * isIdentical.
	 */
	private static void applyPlaylist(Audio29058 act, final Playlist playlist) {
		AudioService service = act.audioService;
		if (service != null &&
				playlist != null) {
			Playlist tmpPlaylist = service.getPlaylist();
			if (tmpPlaylist != null) {
				Playlist.prepareComparison();
				if (!tmpPlaylist.isIdentical(act.playlist)) {
					if (tmpPlaylist.isSamePlaylist(playlist)) {
						int trackIndex = tmpPlaylist.getCurrentIndex();
						// The service list's index is kept only when the item at that index is the
						// item the service is actually playing; otherwise the new list is searched
						// for it.
						if (trackIndex == -1 ||
								!AudioItem.isSame(tmpPlaylist.getItem(trackIndex), service.getCurrentItem())) {
							AudioItem newItem = service.getCurrentItem();
							if (newItem != null) {
								trackIndex = playlist.indexOf(newItem);
								if (trackIndex == -1) {
									trackIndex =
											playlist.indexOfUri(newItem.getUri());
								}
							} else {
								trackIndex = -1;
							}
						}
						if (playlist.isValidIndex(trackIndex)) {
							playlist.setCurrentIndex(trackIndex);
						}
					} else {
						return;
					}
				}
				// The new list takes the service's playback state before it replaces the service's
				// playlist.
				playlist.setPlaybackState(service.getState());
			}
			service.setPlaylist(playlist);
			service.setPlayerType(0);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.dalvitix.dev4.Igboaudiobible.Audio29058.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			AudioService svc = activity.audioService;
			// Computed before activity.playlist is replaced, so it compares against the old list.
			// It is true when the service has no playlist or holds one that is the same as the
			// screen's old one, and false when there is no service.
			boolean applyToService = (svc == null ? false :  svc.getPlaylist() == null ? true : svc.getPlaylist().isSamePlaylist(activity.playlist)); // default to true if uninitialized
			RepeatMode newRepeatMode = activity.getRepeatMode();
			PlaylistMode newShuffleMode = activity.getPlaylistMode();
			final Playlist playlist = Audio29058_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlaylistMode(newShuffleMode);

				applyPlaylist(activity, activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				activity.savePlaylist();
				// Even after applyPlaylist, a service that had no playlist or held the screen's
				// old list is given the new list explicitly.
				if (applyToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.onPlayerBound();

				if (activity.audioService != null &&
						activity.isPlayingThisPlaylist() &&
						activity.audioService.getState() ==
							PlaybackState.Paused) {
					if (activity.positionUpdater != null) {
						activity.positionUpdater.start();
					}
				}
			}
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29058.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			AudioService svc = activity.audioService;
			final boolean applyToService = (svc == null ? false : svc.getPlaylist() == null ? true : svc.getPlaylist().isSamePlaylist(activity.playlist)); // default to true if uninitialized
			RepeatMode newRepeatMode = activity.getRepeatMode();
			PlaylistMode newShuffleMode = activity.getPlaylistMode();
			Playlist playlist = Audio29058_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlaylistMode(newShuffleMode);

				applyPlaylist(activity, activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (applyToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			activity.hideRefreshProgress();
		} else if (!"com.dalvitix.dev4.Igboaudiobible.Audio29058.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.dalvitix.dev4.Igboaudiobible.Audio29058.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR action gets here; PLAYLIST_SAVED is received and passed over. The
			// STATUS extra must name a PlaylistStatus constant, and only ERROR_EXPANDING acts.
			final String statusName = intent.getStringExtra(
					"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
