/*
 * Reconciles the cache service's entries with the screen's playlist in the background and returns
 * whether any changed. For each known item, a completed entry is marked incomplete when the
 * storage check fails or the file is not cached. With a playback service it also starts queued
 * downloads when online, stops stale playing entries and sets the current item's state;
 * onPostExecute refreshes the list on change.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoTask extends AsyncTask {
	Audio29055 audio;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without a playlist or cache service nothing is checked, and false is returned.
		if(audio.playlist == null || audio.cacheService == null)
		{
			if(audio.playlist != null) {
				AudioCacheService cacheService = audio.cacheService;
			}
		} else
		{
			boolean wifiConnected = ConnectivityChecks.isStorageAvailable();
			boolean online = ConnectivityChecks.isNetworkAvailable();
			if(audio.audioService != null)
			{
				boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				// When the service plays another playlist, empty() stands in, and the samePlaylist
				// checks below keep every entry from counting as current.
				AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = audio.playlist.size();
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if(item != null)
					{
						String key = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if(audio.cacheService.contains(key))
						{
							CacheItem cacheItem = audio.cacheService.getItem(key);
							// a completed entry whose cached file is no longer usable is marked incomplete
							if(cacheItem.isComplete() && (!wifiConnected || !Audio29055.isCached(audio, key)))
							{
								audio.cacheService.setComplete(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// Queued entries are acted on only while online; a download starts
							// only for downloadable, non-live items and does not count as a
							// change.
							if(online && state == CacheState.QUEUED)
							{
								if(item.isDownloadable() && !item.getTrackType().isLiveStream())
									audio.cacheService.downloadAudio(item.getUri(), false, false);
							} else
							if(state == CacheState.PLAYING || state == CacheState.STREAMING)
								if(!samePlaylist || !isCurrent)
								{
									audio.cacheService.setState(key, CacheState.STOPPED);
									changed = true;
								}
						}
						// Runs even when the cache has no entry for the key; a current item that
						// is neither playing nor paused keeps its state.
						if(samePlaylist && isCurrent)
							if(audio.audioService.isPlaying())
							{
								if(audio.audioService.isStreaming())
								{
									audio.cacheService.setState(key, CacheState.STREAMING);
									changed = true;
								} else
								{
									audio.cacheService.setState(key, CacheState.PLAYING);
									changed = true;
								}
							} else
							if(audio.audioService.isPaused())
							{
								audio.cacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
					}
				}

			} else
			{
				// Without a playback service, only the completeness check runs.
				int count = audio.playlist.size();
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if(item != null)
					{
						String key = item.getUri();
						if(audio.cacheService.contains(key))
						{
							CacheItem cacheItem = audio.cacheService.getItem(key);
							if(cacheItem.isComplete() && (!wifiConnected || !Audio29055.isCached(audio, key)))
							{
								audio.cacheService.setComplete(key, false);
								changed = true;
							}
						}
					}
				}

			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task or an unchanged result skips the adapter refresh.
		if(!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

}
