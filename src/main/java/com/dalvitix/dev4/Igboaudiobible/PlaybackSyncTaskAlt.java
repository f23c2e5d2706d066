package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to sync the cache state of the current playlist's tracks with playback.
 */
final class PlaybackSyncTaskAlt extends AsyncTask {
    /**
     * Must be assigned before execute(); doInBackground reads it on a worker thread without a null
     * check.
     */
    Audio29058 activity;

    /**
     * Runs off the UI thread. Returns TRUE when any pin or cache state was changed, so
     * onPostExecute knows to refresh the list. Returns FALSE at once when the playlist or cache
     * service is null.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        boolean anyChanges = false;
        // Nothing to sync without a playlist and a cache service.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean(anyChanges);
        }
        // Connectivity is read once per run, so every track in this pass is judged against the
        // same snapshot.
        final boolean isNetworkConnected = ConnectivityChecks.isStorageAvailable();
        final boolean isBackgroundDataAllowed = ConnectivityChecks.isNetworkAvailable();
        if (activity.audioService != null) {
            // There's a player service, so it's possible media is playing.
            final boolean isUsingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            final AudioItem currentTrack;
            // Only a track of this playlist can be the current track.
            if (isUsingPlaylist) {
                currentTrack = activity.audioService.getCurrentItem();
            } else {
                currentTrack = AudioItem.empty();
            }
            final int numTracks = activity.playlist.size();
            // Checking isCancelled on each step lets a cancel stop the pass partway through the
            // list; changes already made to earlier tracks are kept.
            for (int i = 0; (i < numTracks) && !isCancelled(); i++) {
                // Get the next track in the list.
                final AudioItem track = activity.playlist.getItem(i);
                // Null entries in the playlist are skipped.
                if (track != null) {
                    final String trackId = track.getUri();
                    final boolean isCurrentTrack = track.isSameAs(currentTrack);
                    // If the track isn't in the cache, we can ignore it.
                    if (activity.audioCacheService.contains(trackId)) {
                        final CacheItem trackItem = activity.audioCacheService.getItem(trackId);
                        if (trackItem.isComplete()) {
                            // The track is pinned. If the conditions for keeping it pinned no
                            // longer apply, unpin it.
                            if (!(isNetworkConnected && activity.isPinned(trackId))) {
                                activity.audioCacheService.setComplete(trackId, false);
                                anyChanges = true;
                            }
                        }
                        // The state is read once here, so the pin update above doesn't change
                        // which branch is taken.
                        final CacheState trackState = trackItem.getState();
                        // A QUEUED track gets a download request only when it is remote and its
                        // source isn't local, and the request leaves anyChanges as it is. With
                        // background data off, a QUEUED track falls to the next test and is left
                        // alone.
                        if (isBackgroundDataAllowed && (trackState == CacheState.QUEUED)) {
                            if (track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                                activity.audioCacheService.downloadAudio(track.getUri(), false,
                                        false);
                            }
                        } else if (((trackState == CacheState.PLAYING) ||
                                (trackState == CacheState.STREAMING)) &&
                                (!isUsingPlaylist || !isCurrentTrack)) {
                            // The track was marked as playing, but it isn't the current track,
                            // so its state needs to be updated.
                            activity.audioCacheService.setState(trackId, CacheState.STOPPED);
                            anyChanges = true;
                        }
                    }
                    // This runs whether or not the track was found in the cache. The stale-state
                    // reset above skips the current track, so the two never clash. A current track
                    // that is neither playing nor paused keeps its cache state.
                    if (isUsingPlaylist && isCurrentTrack) {
                        // Sync the current track's cache state with the playback state.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setState(trackId,
                                        CacheState.STREAMING);
                                anyChanges = true;
                            } else {
                                activity.audioCacheService.setState(trackId,
                                        CacheState.PLAYING);
                                anyChanges = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setState(trackId,
                                    CacheState.PAUSED);
                            anyChanges = true;
                        }
                    }
                }
            }
        } else {
            // There isn't a player service, so the only thing we have to worry about is
            // pinned items that should no longer be pinned.
            final int numTracks = activity.playlist.size();
            for (int i = 0; (i < numTracks) && !isCancelled(); i++) {
                // Get the next track in the list.
                final AudioItem track = activity.playlist.getItem(i);
                if (track != null) {
                    final String trackId = track.getUri();
                    // If the track isn't in the cache, we can ignore it.
                    if (activity.audioCacheService.contains(trackId)) {
                        // The track is in the cache. If it's pinned and shouldn't be, we need
                        // to unpin it.
                        final CacheItem trackItem = activity.audioCacheService.getItem(trackId);
                        if (trackItem.isComplete()) {
                            // Same pin rule as with a player: offline, or no longer pinned by the
                            // activity, means unpin.
                            if (!(isNetworkConnected && activity.isPinned(trackId))) {
                                activity.audioCacheService.setComplete(trackId, false);
                                anyChanges = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(anyChanges);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Never null, since doInBackground always returns a Boolean.
        final Boolean anyChanges = (Boolean) result;
        // Runs on the UI thread, where notifyDataSetChanged must be called. The list is redrawn
        // only when this pass changed something.
        if (!(this.isCancelled())) {
            if (anyChanges) {
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
    }
}
