/*
 * Reconciles the cache service's per-track records with the current playlist and, when one is
 * present, with the audio service, on an AsyncTask worker thread. For each playlist item that has
 * a cache entry, it clears the complete flag when the cached file can no longer be counted on,
 * starts downloads for queued items, and resets stale PLAYING or STREAMING states to STOPPED. It
 * then marks the service's current item as STREAMING, PLAYING or PAUSED. onPostExecute refreshes
 * the list adapter only when some record changed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio29070CacheCleanupTask extends AsyncTask<Object, Object, Object> {
	/**
	 * This field is package-visible and is not set here, so it must be assigned before execute();
	 * otherwise doInBackground dereferences null.
	 */
	Audio29070 audio;

    @Override
    protected final Object doInBackground(Object... args) {
        // This becomes true as soon as any setComplete or setState call is made, and it decides
        // whether onPostExecute redraws the list.
        boolean result=false;

        if ( audio.playlist!=null ) {
            if ( audio.cacheService!=null ) {
                // Both checks run once per pass, so every item in this pass is judged by the same
                // snapshot.
                boolean ok2Download=ConnectivityChecks.isStorageAvailable();
                boolean mobile2Download=ConnectivityChecks.isNetworkAvailable();
                if ( audio.audioService!=null ) {
                    // This is true only when the screen's playlist is the one the audio service
                    // holds, and only then does the service's current item matter.
                    boolean isPlaylistPlaying = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                    AudioItem currentTrack;
                    if (isPlaylistPlaying==true) {
                        currentTrack = audio.audioService.getCurrentItem();
                    } else {
                        // When another playlist is playing, the comparison is made against
                        // AudioItem.empty() instead of the service's current item.
                        currentTrack = AudioItem.empty();
                    }
                    int size=audio.playlist.size();
                    // isCancelled() is checked before each item, so a cancel stops the scan
                    // between items, and any changes already made stay in place.
                    for(int i=0; i<size && !isCancelled(); i++) {
                        AudioItem item=audio.playlist.getItem(i);
                        if (item!=null) {
                            String key=item.getUri();
                            boolean isSameTrack=item.isSameAs(currentTrack);
                            if ( audio.cacheService.contains(key) ) {
                                CacheItem cacheItem=audio.cacheService.getItem(key);
                                // A complete entry is reset unless storage is available and the
                                // track is cached. For example, if it is complete but storage is
                                // unavailable, the inner test gives false, "==false" gives true,
                                // and setComplete(key,false) runs.
                                if ( cacheItem.isComplete()==true && (ok2Download==true && Audio29070.isTrackCached(audio, key)==true)==false ) {
                                    audio.cacheService.setComplete(key, false);
                                    result=true;
                                }
                                CacheState cacheState=cacheItem.getState();
                                // Because this is an else-if, a QUEUED item with the network
                                // available never reaches the PLAYING/STREAMING reset below.
                                if ( mobile2Download==true && cacheState==CacheState.QUEUED ) {
                                    // mobile downloads allowed: start queued downloads of non-local items
                                    if ( item.isDownloadable()==true && item.getTrackType().isLiveStream()==false ) {
                                        // Live streams and items that are not downloadable stay
                                        // queued and are never fetched here.
                                        audio.cacheService.downloadAudio(item.getUri(), false, false);
                                    }
                                } else if (cacheState==CacheState.PLAYING || cacheState==CacheState.STREAMING ) {
                                    // mark tracks as stopped unless they are the current track of the playing playlist
                                    if ( isPlaylistPlaying==false || isSameTrack==false ) {
                                        // This clears a leftover playing state from a track that
                                        // is no longer the active one.
                                        audio.cacheService.setState(key, CacheState.STOPPED);
                                        result = true;
                                    }
                                }

                            }
                            // This runs after the reset above and also for keys that were not
                            // found by contains(), so the current track's live state overrides
                            // whatever this pass set earlier.
                            if (isPlaylistPlaying==true) {
                                if ( isSameTrack==true ) {
                                    if ( audio.audioService.isPlaying()==true ) {
                                        if (audio.audioService.isStreaming()==true) {
                                            audio.cacheService.setState(key, CacheState.STREAMING);
                                            result=true;
                                        } else {
                                            audio.cacheService.setState(key, CacheState.PLAYING);
                                            result=true;
                                        }
                                    } else if (audio.audioService.isPaused()==true) {
                                        audio.cacheService.setState(key, CacheState.PAUSED);
                                        result=true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // no active audio service playlist
                    int size=audio.playlist.size();
                    // With no audio service, only the complete-flag check is made, and playback
                    // states are left untouched.
                    for(int i=0; i<size && !isCancelled(); i++) {
                        AudioItem item=audio.playlist.getItem(i);
                        if (item!=null) {
                            String key=item.getUri();
                            if ( audio.cacheService.contains(key) ) {
                                CacheItem cacheItem=audio.cacheService.getItem(key);
                                if ( cacheItem.isComplete()==true && (ok2Download==true && Audio29070.isTrackCached(audio, key)==true)==false ) {
                                    audio.cacheService.setComplete(key, false);
                                    result=true;
                                }
                            }
                        }
                    }
                }
            }
        } 

        // The result is boxed as Object to match the AsyncTask generic type, and onPostExecute
        // unboxes it.
        return Boolean.valueOf(result);
    }

    /**
     * An empty override: when the task is cancelled, AsyncTask calls this instead of
     * onPostExecute, so the list is not refreshed.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected void onPostExecute(Object completed) {
        boolean result=(Boolean)completed;
        // An unchanged scan skips notifyDataSetChanged, which avoids needless redraws.
        if (isCancelled()==false && result==true) {            
            BaseAdapter adapter=(BaseAdapter)audio.getListAdapter();
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
};
