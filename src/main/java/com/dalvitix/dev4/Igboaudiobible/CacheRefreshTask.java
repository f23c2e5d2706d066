/*
 * Background task that brings the cache service's per-file records for the activity's playlist in
 * line with storage, network and playback state, then refreshes the list if anything changed.
 * doInBackground walks the playlist in order: complete entries whose audio no longer passes the
 * cached check are marked incomplete, queued entries start a download when the network check
 * passes, and stale PLAYING or STREAMING states are reset to STOPPED. When the player service is
 * bound, the service's current item is then marked PLAYING, STREAMING or PAUSED. The Boolean
 * result goes to onPostExecute, which notifies the list adapter.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
  /**
   * Not set by any constructor here, so it must be assigned before execute; doInBackground reads
   * it without a null check.
   */
  Audio29052 activity;

  // Brings the cache entries of the playlist in line with connectivity and playback; returns whether any entry changed
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.activity.playlist != null) && (this.activity.cacheService != null))
    {
      // The storage check and the network check are each read once, so the whole pass uses the
      // same answers.
      boolean online = ConnectivityChecks.isStorageAvailable();
      boolean canDownload = ConnectivityChecks.isNetworkAvailable();
      if (this.activity.audioService != null)
      {
        boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
        // When the service holds another playlist, items are compared against AudioItem.empty()
        // instead of the service's current item.
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.size();
        changed = false;
        // The loop checks isCancelled on every step, so a cancelled task stops early and returns
        // whatever changed so far.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String fileName = item.getUri();
            boolean isCurrent = item.isSameAs(currentItem);
            if (this.activity.cacheService.contains(fileName))
            {
              CacheItem cacheItem = this.activity.cacheService.getItem(fileName);
              // A complete entry is cleared unless both the storage check passes and isAudioCached
              // finds the file; for example, with storage unavailable it is marked incomplete even
              // if the file exists.
              if ((cacheItem.isComplete()) && (!(online && this.activity.isAudioCached(fileName))))
              {
                this.activity.cacheService.setComplete(fileName, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued entry starts a download only for a downloadable item that is not a live
              // stream.
              if ((canDownload) && (state == CacheState.QUEUED))
              {
                if ((item.isDownloadable()) && (!item.getTrackType().isLiveStream()))
                  this.activity.cacheService.downloadAudio(item.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                // A PLAYING or STREAMING entry that is not the service's current item in the same
                // playlist is reset to STOPPED.
                this.activity.cacheService.setState(fileName, CacheState.STOPPED);
                changed = true;
              }
            }
            // This runs whether or not the cache already held an entry for the file; a service
            // that is neither playing nor paused leaves the state unchanged.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.cacheService.setState(fileName, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.cacheService.setState(fileName, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.cacheService.setState(fileName, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without the player service only completion is reconciled; playback states stay as they
        // are.
        int count = this.activity.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item != null)
          {
            String fileName = item.getUri();
            if ((this.activity.cacheService.contains(fileName)) && (this.activity.cacheService.getItem(fileName).isComplete()) && (!(online && this.activity.isAudioCached(fileName))))
            {
              this.activity.cacheService.setComplete(fileName, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      // A missing playlist or cache service reports no change, so the list is not refreshed.
      changed = false;
    }
    return Boolean.valueOf(changed);
  }

  /**
   * Cancellation needs no cleanup here.
   */
  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      // The adapter is cast to BaseAdapter to reach notifyDataSetChanged; a null adapter is
      // skipped.
      BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
