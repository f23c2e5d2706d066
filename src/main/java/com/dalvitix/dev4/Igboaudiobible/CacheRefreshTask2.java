/*
 * Reconciles the cache entry of each playlist item with the live player state in the background,
 * then has the list adapter redraw if any entry changed. doInBackground walks the playlist and
 * clears the complete flag on finished entries that are not in use. It also starts queued
 * downloads when the network is up and marks the current item as playing, streaming or paused. The
 * returned Boolean records whether anything was touched, and onPostExecute uses it on the UI
 * thread. The caller must set the audio field before execute, because the constructor leaves it
 * null.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {
    /**
     * Activity whose playlist, cacheService and audioService are read. It is assigned after
     * construction and dereferenced without a null check in both doInBackground and onPostExecute.
     */
    Audio29064 audio;

    CacheRefreshTask2() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean serviceDownloading = false;
        // With no playlist or no cache service there is nothing to reconcile, and false is
        // returned.
        if (!(this.audio.playlist == null || this.audio.cacheService == null)) {
            // The storage result decides whether in-use complete entries are spared. The network
            // result decides whether queued entries are downloaded.
            boolean settingTempCache = ConnectivityChecks.isStorageAvailable();
            boolean settingStream = ConnectivityChecks.isNetworkAvailable();
            if (this.audio.audioService != null) {
                AudioItem currentItem;
                String itemUrl;
                // The service's current item is used only when the service holds this same
                // playlist. Otherwise each row is compared against AudioItem.empty() instead.
                boolean isEqualTemp = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                if (isEqualTemp) {
                    currentItem = this.audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = this.audio.playlist.size();
                serviceDownloading = false;
                // The isCancelled check lets a cancel end the loop between items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        itemUrl = item.getUri();
                        boolean isEqualTemp2 = item.isSameAs(currentItem);
                        if (this.audio.cacheService.contains(itemUrl)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(itemUrl);
                            // With storage unavailable, every complete entry loses its flag. With
                            // storage available, only entries not in use lose it. For example,
                            // settingTempCache=true and isItemInUse=true leave the flag alone.
                            if (cacheItem.isComplete() && (!settingTempCache || !Audio29064.isItemInUse(this.audio, itemUrl))) {
                                this.audio.cacheService.setComplete(itemUrl, false);
                                serviceDownloading = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry starts downloading only when the network is up and
                            // the item is downloadable and not a live stream.
                            if (settingStream && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.audio.cacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isEqualTemp || !isEqualTemp2)) {
                                this.audio.cacheService.setState(itemUrl, CacheState.STOPPED);
                                serviceDownloading = true;
                            }
                        }
                        // The current item's cache state is overwritten from the service:
                        // STREAMING or PLAYING while playing, PAUSED while paused, and unchanged
                        // otherwise. This runs even when the cache holds no entry for the URL.
                        if (isEqualTemp && isEqualTemp2) {
                            CacheState playingState;
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    playingState = CacheState.STREAMING;
                                } else {
                                    playingState = CacheState.PLAYING;
                                }
                                this.audio.cacheService.setState(itemUrl, playingState);
                                serviceDownloading = true;
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setState(itemUrl, CacheState.PAUSED);
                                serviceDownloading = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service only the complete-flag rule applies, and no state is
                // touched.
                int i = this.audio.playlist.size();
                serviceDownloading = false;
                for (int j = 0; j < i && !isCancelled(); j++) {
                    AudioItem item = this.audio.playlist.getItem(j);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        if (this.audio.cacheService.contains(itemUrl) && this.audio.cacheService.getItem(itemUrl).isComplete() && (!settingTempCache || !Audio29064.isItemInUse(this.audio, itemUrl))) {
                            this.audio.cacheService.setComplete(itemUrl, false);
                            serviceDownloading = true;
                        }
                    }
                }
            }
        }
        // True means at least one cache entry was changed.
        return Boolean.valueOf(serviceDownloading);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean value = (Boolean) result;
        // The redraw is skipped when the task was cancelled or nothing changed.
        if (!isCancelled() && value.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
