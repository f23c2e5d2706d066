/*
 * Reconciles the cache service's per-track records with the playlist and the playback service on a
 * background thread, then refreshes the list on the UI thread. doInBackground walks the playlist
 * item by item, clears the complete flag on cached files, starts queued downloads, and marks the
 * service's current item PLAYING, STREAMING or PAUSED while resetting other playing records to
 * STOPPED. It returns whether it changed any record. onPostExecute uses that result to call
 * notifyDataSetChanged on the activity's list adapter. The audio field must be assigned before
 * execute, because both phases read the playlist and services through it.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio29061CacheStateRefreshTask extends AsyncTask
{
  /**
   * Owning activity, assigned by the caller before the task runs and read on both the worker and
   * UI threads.
   */
  Audio29061 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dirty = false;

        // With no playlist or no bound cache service there is nothing to reconcile, so the task
        // returns false and the list is not refreshed.
        if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
            // netAvail takes the storage check and cacheAvail the network check. netAvail decides
            // whether complete flags are cleared, and cacheAvail decides whether queued downloads
            // start.
            boolean netAvail = ConnectivityChecks.isStorageAvailable();
            boolean cacheAvail = ConnectivityChecks.isNetworkAvailable();
            AudioItem npItem;
            int sz;
            int i;
            if (this.audio.audioService != null) {
                boolean samePlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                if (!samePlaylist) {
                    // When the service plays another playlist, now-playing becomes an empty item.
                    // Both the stop branch and the now-playing update also test samePlaylist, so
                    // no entry of this list is treated as current.
                    npItem = AudioItem.empty();
                } else {
                    npItem = this.audio.audioService.getCurrentItem();
                }

                sz = this.audio.playlist.size();

                i = 0;

                // isCancelled is checked before each item, so a cancelled task can stop partway
                // with only some records updated.
                while ((i < sz) && (!isCancelled())) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String fn = item.getUri();
                        boolean isNowPlaying = item.isSameAs(npItem);
                        if (this.audio.cacheService.contains(fn)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(fn);

                            // A complete record has its flag cleared when storage is unavailable
                            // or when isFileInUse reports the file unused. For example, with
                            // storage present and the file in use, the flag stays set.
                            if ((cacheItem.isComplete()) && (
                                    (!netAvail) || (!Audio29061.isFileInUse(this.audio, fn)))){
                                this.audio.cacheService.setComplete(fn, false);
                                dirty = true;
                            }

                            CacheState cacheState = cacheItem.getState();
                            // Queued items start downloading only when the network check passes
                            // and the item is downloadable and not a live stream. This branch does
                            // not set dirty, so a download alone triggers no refresh.
                            if ((cacheAvail) && (cacheState == CacheState.QUEUED)) {
                                if ((item.isDownloadable()) && (!item.getTrackType().isLiveStream()))
                                    this.audio.cacheService.downloadAudio(item.getUri(), false, false);
                            }
                            else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && (
                                    (!samePlaylist) || (!isNowPlaying))) {
                                // Any PLAYING or STREAMING record that is not the service's
                                // current item of this same playlist is reset to STOPPED.
                                this.audio.cacheService.setState(fn, CacheState.STOPPED);
                                dirty = true;
                            }
                        }

                        // The current item is written after the reset above, so its state wins.
                        // This also runs when contains(fn) was false, and nothing is written if
                        // the service is neither playing nor paused.
                        if ((samePlaylist) && (isNowPlaying)) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setState(fn, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    this.audio.cacheService.setState(fn, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setState(fn, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }

                    i += 1;
                }
            }
            else{
                // Without a playback service only the complete flags are reconciled; play states
                // and queued downloads are left as they are.
                sz = this.audio.playlist.size();

                i = 0;
                while ((i < sz) && (!isCancelled())) {
                    npItem = this.audio.playlist.getItem(i);
                    if (npItem != null) {
                        String fn = npItem.getUri();
                        if ((this.audio.cacheService.contains(fn)) && (this.audio.cacheService.getItem(fn).isComplete()) && ((!netAvail) || (!Audio29061.isFileInUse(this.audio, fn)))) {
                            this.audio.cacheService.setComplete(fn, false);
                            dirty = true;
                        }

                    }

                    i += 1;
                }
            }
        }

        // The result is boxed because the raw AsyncTask hands onPostExecute an Object.
        return new Boolean(dirty);
    }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    boolean dirty = ((Boolean)paramObject).booleanValue();
    // The refresh is skipped when the task was cancelled or changed nothing.
    if ((!isCancelled()) && (dirty))
    {
      // getListAdapter can return null, and in that case no refresh is made.
      BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
