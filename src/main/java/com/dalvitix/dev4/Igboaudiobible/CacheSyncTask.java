/*
 * Walks the Audio29048 playlist off the UI thread and aligns each item's cache-service entry with
 * the playback service, returning whether any entry changed. Complete entries are reset when
 * storage is unavailable or the item is not in use. When a playback service exists, it also starts
 * downloads for queued items, stops stale playing or streaming entries, and marks the current
 * track as streaming, playing or paused. onPostExecute refreshes the list adapter only when
 * something changed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronizes the cache states of the playlist's items with
 * the playback service and refreshes the list adapter when
 * anything changed.
 */
final class CacheSyncTask extends AsyncTask<Object,Void,Object> {
    /**
     * Must be assigned before execute; doInBackground reads it without a null check.
     */
    Audio29048 audio;

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean modified = false;
        if (audio.playlist != null && audio.cacheService != null) {
            // Both flags are read once before the loop, so a change during the run is only seen by
            // the next run.
            boolean wifiAvailable = ConnectivityChecks.isStorageAvailable();
            boolean cellAllowed = ConnectivityChecks.isNetworkAvailable();

            if (audio.service != null) {
                boolean playlistsMatch = audio.playlist.isSamePlaylist(audio.service.getPlaylist());
                // If the screen's playlist is not the one the service plays, AudioItem.empty() is
                // used as the current item, so no playlist item counts as the current track.
                AudioItem currentItem = playlistsMatch ? audio.service.getCurrentItem() : AudioItem.empty();
                int playlistSize = audio.playlist.size();
                // isCancelled is checked on every pass so a cancel stops the walk early.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean currentTrack = item.isSameAs(currentItem);

                        if (audio.cacheService.contains(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            if (cacheItem.isComplete()) {
                                // Example: a complete entry with storage available and the item in
                                // use is kept; with storage unavailable it is marked incomplete
                                // and modified becomes true.
                                if (!wifiAvailable || !audio.isItemInUse(key)) {
                                    audio.cacheService.setComplete(key, false);
                                    modified = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();
                            // Downloads start only for downloadable, non-live items, and starting
                            // one does not set modified.
                            if (cellAllowed && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable()
                                        && !item.getTrackType().isLiveStream()) {
                                    audio.cacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING
                                    || cacheState == CacheState.STREAMING) {
                                // A playing or streaming entry is stopped unless it is the current
                                // track of the matching playlist.
                                if (!playlistsMatch || !currentTrack) {
                                    audio.cacheService.setState(key, CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }

                        // Runs whether or not the item is cached, and reports a change every time
                        // the current track is playing or paused, so the adapter refreshes on each
                        // such run.
                        if (playlistsMatch && currentTrack) {
                            if (audio.service.isPlaying()) {
                                if (audio.service.isStreaming()) {
                                    audio.cacheService.setState(key, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    audio.cacheService.setState(key, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (audio.service.isPaused()) {
                                audio.cacheService.setState(key, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the completeness reset applies.
                int playlistSize = audio.playlist.size();
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean inCache = audio.cacheService.contains(key);
                        if (inCache) {
                            CacheItem cacheItem = audio.cacheService.getItem(key);
                            if (cacheItem.isComplete()) {
                                if (!wifiAvailable || !audio.isItemInUse(key)) {
                                    audio.cacheService.setComplete(key, false);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object changed) {
        // doInBackground always returns a Boolean, so this cast holds.
        Boolean result = (Boolean)changed;
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter listAdapter = ((BaseAdapter)audio.getListAdapter());
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
