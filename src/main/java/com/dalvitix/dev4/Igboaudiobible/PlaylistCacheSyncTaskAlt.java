/*
 * Does the same background cache sync as PlaylistCacheSyncTask, but for Audio29051, and uses
 * isCached for the per-file test. It clears stale complete flags, starts downloads for queued
 * tracks while the network is up and stops outdated PLAYING or STREAMING records. It also mirrors
 * the service's playback state onto the current track, and if anything changed it refreshes the
 * adapter on the UI thread. The activity field must be assigned before execute.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTaskAlt extends AsyncTask {
    /**
     * Assigned by the caller; doInBackground dereferences it with no null check.
     */
    Audio29051 activity;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean)obj;
        // The adapter is redrawn only when the task was not cancelled and at least one record
        // changed.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        Object result;
        // With no playlist or no cache service the pass does nothing and returns false.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            result = new Boolean(false);
        } else {
            // These checks are taken once, so the whole pass uses one snapshot of them.
            boolean wifiConnected = ConnectivityChecks.isStorageAvailable();
            boolean mobileConnected = ConnectivityChecks.isNetworkAvailable();
            boolean changed;
            int count;
            // Playback-driven states are handled only when an audio service is bound; otherwise
            // the else branch checks complete flags alone.
            if (activity.audioService != null) {
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                // A service playing another playlist yields AudioItem.empty() here, so isSameAs
                // matches no item in this list.
                if (samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = activity.playlist.size();
                changed = false;
                // The per-item isCancelled check lets a cancel end the loop between tracks.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem audioitem = activity.playlist.getItem(index);
                    if (audioitem != null) {
                        String key = audioitem.getUri();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheitem = activity.audioCacheService.getItem(key);
                            // The complete flag is cleared unless isStorageAvailable() returned
                            // true and isCached(key) confirms the file.
                            if (cacheitem.isComplete() && (!wifiConnected || !activity.isCached(key))) {
                                activity.audioCacheService.setComplete(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Downloads start only for QUEUED, downloadable, non-live items while
                            // isNetworkAvailable() is true, and starting one does not mark the
                            // pass as changed.
                            if (mobileConnected && cachestate == CacheState.QUEUED) {
                                if (audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream())
                                    activity.audioCacheService.downloadAudio(audioitem.getUri(), false, false);
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // Only the service's current item may stay PLAYING or STREAMING;
                                // any other such record becomes STOPPED.
                                activity.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item gets STREAMING or PLAYING while the service plays,
                        // PAUSED while it is paused, and no change otherwise.
                        if (samePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Same complete-flag rule as above, applied without any playback state.
                count = activity.playlist.size();
                changed = false;
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem audioitem = activity.playlist.getItem(index);
                    if (audioitem != null) {
                        String key = audioitem.getUri();
                        if (activity.audioCacheService.contains(key) && activity.audioCacheService.getItem(key).isComplete()
                                && (!wifiConnected || !activity.isCached(key))) {
                            activity.audioCacheService.setComplete(key, false);
                            changed = true;
                        }
                    }
                }
            }
            result = new Boolean(changed);
        }
        return result;
    }
}
