package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache entry states in line with the current playlist and player, off the UI thread. The
 * returned flag tells onPostExecute whether to redraw.
 */
final class Radio32328CacheSyncTask
  extends AsyncTask
{
	/**
	 * Must be set before execute, because doInBackground uses it without a null check.
	 */
	Radio32328 audio;

	Radio32328CacheSyncTask() {
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean changed;
		// Without a playlist or a cache service there is nothing to reconcile, so nothing counts
		// as changed.
		if (audio.playlist == null || audio.audioCacheService == null)
		{
			if (audio.playlist != null)
			{
				AudioCacheService cacheService = audio.audioCacheService;
			}
			changed = false;
		} else
		{
			boolean cachingEnabled = ConnectivityChecks.isStorageAvailable();
			boolean queueEnabled = ConnectivityChecks.isNetworkAvailable();
			if(audio.audioService != null)
			{
				// When the player holds another playlist, the empty item stands in as current, so
				// no entry here matches it.
				boolean plistHit = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem currentItem;
				int count;
				if(plistHit)
					currentItem = audio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				count = audio.playlist.size();
				changed = false;
				// Cancellation is checked for each item, and changes already made stay in place.
				for(int i = 0; i < count && !isCancelled(); i++)
				{
					AudioItem item = audio.playlist.getItem(i);
					if(item != null)
					{
						String key = item.getUri();
						boolean plistMatch = item.isSameAs(currentItem);
						if(audio.audioCacheService.contains(key))
						{
							CacheItem cacheitem = audio.audioCacheService.getItem(key);
							// cached entries are dropped unless caching is on and the entry is still valid
							if(cacheitem.isComplete() && !(cachingEnabled && audio.isCached(key)))
							{
								audio.audioCacheService.setComplete(key, false);
								changed = true;
							}
							CacheState state = cacheitem.getState();
							if(queueEnabled && state == CacheState.QUEUED)
							{
								if(item.isDownloadable() && !item.getTrackType().isLiveStream())
									audio.audioCacheService.downloadAudio(item.getUri(), false, false);
							} else
							if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!plistHit || !plistMatch))
							{
								audio.audioCacheService.setState(key, CacheState.STOPPED);
								changed = true;
							}
						}
						// This applies whether or not the key is in the cache. If the player is
						// neither playing nor paused, no state is set.
						if(plistHit && plistMatch)
							if(audio.audioService.isPlaying())
							{
								if(audio.audioService.isStreaming())
								{
									audio.audioCacheService.setState(key, CacheState.STREAMING);
									changed = true;
								} else
								{
									audio.audioCacheService.setState(key, CacheState.PLAYING);
									changed = true;
								}
							} else
							if(audio.audioService.isPaused())
							{
								audio.audioCacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
					}
				}

			} else
			{
				// Without a player, only cached entries that fail the validity check are removed.
				// States are left alone.
				int j = audio.playlist.size();
				changed = false;
				for(int k = 0; k < j && !isCancelled(); k++)
				{
					AudioItem audioitem = audio.playlist.getItem(k);
					if(audioitem != null)
					{
						String key = audioitem.getUri();
						if(audio.audioCacheService.contains(key)
						  && audio.audioCacheService.getItem(key).isComplete()
						  && !(cachingEnabled && audio.isCached(key)))
						{
							audio.audioCacheService.setComplete(key, false);
							changed = true;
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
	protected final void onPostExecute(Object obj)
	{
 	Boolean result = (Boolean)obj;
 	// A cancelled task never touches the adapter, even if entries changed.
 	if (!isCancelled() && result)
 	{
 			BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
 			if(baseadapter != null)
 					baseadapter.notifyDataSetChanged();
 	}
 	}
}
