package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task for the Audio29077 activity that matches the cache service's per-track records
 * to the playlist and the player service, then refreshes the list on the UI thread if any record
 * changed. For each playlist track, doInBackground resets complete flags whose file can't be used
 * and downloads queued tracks when the network check passes. It also writes PLAYING, STREAMING,
 * PAUSED or STOPPED to follow the player. onPostExecute notifies the adapter only when the
 * returned Boolean is true and the task was not cancelled. audio has no constructor and must be
 * set before execute.
 */
final class CacheRefreshTaskAlt extends AsyncTask {
    Audio29077 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean needsUpdate = false;
        
        // A missing playlist or cache service makes the task do nothing and return false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean savingMp3s = ConnectivityChecks.isStorageAvailable();
            boolean autoLoadingMp3s = ConnectivityChecks.isNetworkAvailable();
            
            if (audio.audioService != null) {
                boolean isPlaying = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                // Only a service holding this same playlist counts as playing it; otherwise
                // playingTrack is AudioItem.empty() for the comparisons below.
                AudioItem playingTrack = isPlaying ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount = audio.playlist.size();
                
                // The loop stops at the next track once the task is cancelled.
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem track = audio.playlist.getItem(i);
                    
                    if (track != null) {
                        String key = track.getUri();
                        boolean isCurrentTrack = track.isSameAs(playingTrack);
                        
                        if (audio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
                            
                            // The complete flag is cleared when storage is unavailable, or when it
                            // is available but isDownloaded reports false for the key; with both
                            // true the entry keeps its flag.
                            if (cacheItem.isComplete() && (!savingMp3s || !audio.isDownloaded(key))) {
                                audio.audioCacheService.setComplete(key, false);
                                needsUpdate = true;
                            }
                            
                            CacheState state = cacheItem.getState();
                            
                            // Downloads start only for QUEUED entries when the network check
                            // passes and the track is downloadable and not a live stream. Failing
                            // that, a PLAYING or STREAMING entry is set to STOPPED unless it is
                            // the current track of the playlist the service is playing.
                            if (autoLoadingMp3s && state == CacheState.QUEUED) {
                                if (track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                                    audio.audioCacheService.downloadAudio(track.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!isPlaying || !isCurrentTrack) {
                                    audio.audioCacheService.setState(key, CacheState.STOPPED);
                                    needsUpdate = true;
                                }
                            }
                        }
                        
                        // Applied after the checks above, so for the current track the service's
                        // state wins. Playing gives STREAMING or PLAYING, and paused gives PAUSED.
                        // Each write sets needsUpdate even if the state did not change.
                        if (isPlaying && isCurrentTrack) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(key, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    audio.audioCacheService.setState(key, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(key, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only the complete flags are reconciled.
                int trackCount = audio.playlist.size();
                
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem track = audio.playlist.getItem(i);
                    
                    if (track != null) {
                        String key = track.getUri();
                        
                        if (audio.audioCacheService.contains(key)
                                && audio.audioCacheService.getItem(key).isComplete()
                                && (!savingMp3s || !audio.isDownloaded(key))) {
                            audio.audioCacheService.setComplete(key, false);
                            needsUpdate = true;
                        }
                    }
                }
            }
        }
        
        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsUpdate = (Boolean) result;
        
        // No refresh after a cancel; the adapter must be a BaseAdapter or the cast fails.
        if (!isCancelled() && needsUpdate.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
