/*
 * Background pass over the activity's playlist that adjusts each cached entry's completeness and
 * state. It runs in doInBackground, off the UI thread. With a bound playback service it also
 * downloads queued items, stops stale playing entries and marks the service's current item.
 * Without that service it only checks completeness. onPostExecute refreshes the list adapter on
 * the UI thread when something changed. The activity field must be assigned before execute.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the settings and the
 * playback state; returns whether anything changed.
 */
final class CacheSyncTask4 extends AsyncTask {
	@Override
	protected final Object doInBackground(Object aobj[]) {
		boolean flag;
		// With no playlist or no cache service there is nothing to compare, so the result is
		// false.
		if (activity.playlist == null || activity.audioCacheService == null) {
			flag = false;
		} else {
			boolean autoCacheEnabled = ConnectivityChecks.isStorageAvailable();
			boolean isWiFi = ConnectivityChecks.isNetworkAvailable();
			if (activity.audioService != null) {
				boolean isCurrentPlaylist;
				AudioItem currentItem;
				int count;
				boolean listChanged;
				// Only the same playlist as the service's can hold the current item; otherwise an
				// empty item is used, which no entry is expected to match.
				if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist())) {
					isCurrentPlaylist = true;
					currentItem = activity.audioService.getCurrentItem();
				} else {
					isCurrentPlaylist = false;
					currentItem = AudioItem.empty();
				}
				listChanged = false;
				count = activity.playlist.size();
				int index = 0;
				// Cancellation is checked before each item, so a cancelled run stops partway and
				// keeps the changes already made.
				while (index < count && !isCancelled()) {
					AudioItem list = activity.playlist.getItem(index);
					if (list != null) {
						String file = list.getUri();
						boolean isCurrentItem = list.isSameAs(currentItem);
						if (activity.audioCacheService.contains(file)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(file);
							if (cacheItem.isComplete()) {
								boolean isPinned = false;
								// A complete entry stays complete only when storage is available
								// and the activity reports the track as cached; any other complete
								// entry is reset to incomplete.
								if (autoCacheEnabled && activity.isTrackCached(file)) {
									isPinned = true;
								}
								if (!isPinned) {
									activity.audioCacheService.setComplete(file, false);
									listChanged = true;
								}
							}
							CacheState state = cacheItem.getState();
							// With the network available, a queued item that is downloadable and
							// not a live stream starts a download; this alone does not set
							// listChanged.
							if (isWiFi && state == CacheState.QUEUED) {
								if (list.isDownloadable() && !list.getTrackType().isLiveStream()) {
									activity.audioCacheService.downloadAudio(list.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// An entry left PLAYING or STREAMING that is not the service's
								// current item is set to STOPPED. For example, this happens after
								// playback has moved to another track.
								if (!isCurrentPlaylist || !isCurrentItem) {
									activity.audioCacheService.setState(file, CacheState.STOPPED);
									listChanged = true;
								}
							}
						}
						// The current item is re-marked STREAMING, PLAYING or PAUSED on every
						// pass, even if its state is already correct, so listChanged is true
						// whenever the service is playing or paused.
						if (isCurrentPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setState(file, CacheState.STREAMING);
									listChanged = true;
								} else {
									activity.audioCacheService.setState(file, CacheState.PLAYING);
									listChanged = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setState(file, CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
					index++;
				}
				flag = listChanged;
			} else {
				// Without a playback service, only the completeness check runs. States and
				// downloads are left as they are.
				boolean playlistSync = false;
				int count = activity.playlist.size();
				int index = 0;
				while (index < count && !isCancelled()) {
					AudioItem list = activity.playlist.getItem(index);
					if (list != null) {
						String file = list.getUri();
						if (activity.audioCacheService.contains(file)) {

							CacheItem cacheItem = activity.audioCacheService.getItem(file);
							if (cacheItem.isComplete())
							{
								boolean isPinned = false;
								if (autoCacheEnabled && activity.isTrackCached(file))
									isPinned = true;
								if (!isPinned) {
										activity.audioCacheService.setComplete(file, false);
										playlistSync = true;
								}
							}
						}
					}
					index++;
				}
				flag = playlistSync;
			}
		}
		return new Boolean(flag);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		BaseAdapter baseadapter;
		// The adapter is refreshed only if the task was not cancelled, something changed and an
		// adapter is set.
		if (!isCancelled()
				&& ((Boolean) obj).booleanValue()
				&& ((baseadapter = (BaseAdapter) activity.getListAdapter()) != null))
			baseadapter.notifyDataSetChanged();
	}

	Audio29074 activity;
}
