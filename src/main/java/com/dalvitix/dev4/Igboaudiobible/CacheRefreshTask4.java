/*
 * Background pass that syncs the cache service's entries with the screen's playlist. It demotes
 * complete entries whose files are missing or whose storage is unavailable, and starts queued
 * downloads when the network is up. It mirrors the playback service's playing, streaming or paused
 * state onto the current track. The Boolean result tells onPostExecute whether to refresh the list
 * adapter.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4
extends AsyncTask<Object, Object, Object> {

	/**
	 * Must be assigned before execute: the constructor takes no activity, and doInBackground
	 * dereferences this field without a null check.
	 */
	Audio29067 activity;

	CacheRefreshTask4() {

		return;
	}

	@Override
	protected Object doInBackground(final Object ... data) {

		boolean updated = false;

		if (activity.playlist != null && activity.audioCacheService != null) {

			// The storage check is stored as connected and the network check as WiFi; these names
			// are used below as they stand.
			final boolean connected = ConnectivityChecks.isStorageAvailable();
			final boolean WiFi = ConnectivityChecks.isNetworkAvailable();

			if (activity.audioService != null) {

				// When the service is playing another playlist, each row is compared with
				// AudioItem.empty() rather than with a real current item.
				final boolean inList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				final AudioItem currentItem =
					(inList)
						? activity.audioService.getCurrentItem()
						: AudioItem.empty();

				final int count = activity.playlist.size();

				for (int i = 0; i < count; i++) {

					if (isCancelled()) {

						break;

					}

					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {

						final String fileName = item.getUri();
						final boolean isCurrentTrack = item.isSameAs(currentItem);

						if (activity.audioCacheService.contains(fileName)) {

							final CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
							if (cacheItem.isComplete()) {

								// A complete entry is marked incomplete when storage is
								// unavailable or isCached reports that the file is absent.
								if ((!connected || !activity.isCached(fileName))) {

									activity.audioCacheService.setComplete(fileName, false);
									updated = true;

								}

							}

							final CacheState currentState = cacheItem.getState();

							// Queued entries start downloading only while the network is
							// available, and only for downloadable items that are not live
							// streams.
							if (WiFi && currentState == CacheState.QUEUED) {

								if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {

									activity.audioCacheService.downloadAudio(item.getUri(), false, false);

								}

							} else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {

								// A row still marked as playing or streaming is stopped once it is
								// no longer the service's current track.
								if (!inList || !isCurrentTrack) {

									activity.audioCacheService.setState(fileName, CacheState.STOPPED);
									updated = true;

								}

							}

						}

						// While the current track is playing or paused, each run sets its state
						// again and marks updated, so the adapter is refreshed on every run. If it
						// is neither playing nor paused, the state is left unchanged.
						if (inList && isCurrentTrack) {

							if (activity.audioService.isPlaying()) {

								if (activity.audioService.isStreaming()) {

									activity.audioCacheService.setState(fileName, CacheState.STREAMING);
									updated = true;

								} else {

									activity.audioCacheService.setState(fileName, CacheState.PLAYING);
									updated = true;

								}

							} else if (activity.audioService.isPaused()) {

								activity.audioCacheService.setState(fileName, CacheState.PAUSED);
								updated = true;

							}

						}

					}

				}

			} else {

				// With no playback service bound, only the completeness check runs; playback
				// states are left as they are.
				final int count = activity.playlist.size();

				for (int i = 0; i < count; i++) {

					if (isCancelled()) {

						break;

					}

					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {

						final String fileName = item.getUri();

						if (activity.audioCacheService.contains(fileName)) {

							final CacheItem cacheItem = activity.audioCacheService.getItem(fileName);
							if (cacheItem.isComplete()) {

								if ((!connected || !activity.isCached(fileName))) {

									activity.audioCacheService.setComplete(fileName, false);
									updated = true;

								}

							}

						}

					}

				}

			}

		}

		return new Boolean(updated);

	}

	@Override
	protected void onCancelled() {

		return;

	}

	@Override
	protected void onPostExecute(final Object data) {

		final Boolean updated = (Boolean)data;

		// Refreshes the list only when the task was not cancelled and at least one entry changed.
		if (!isCancelled() && updated) {

			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

			if (adapter != null) {

				adapter.notifyDataSetChanged();

			}

		}

		return;

	}

}
