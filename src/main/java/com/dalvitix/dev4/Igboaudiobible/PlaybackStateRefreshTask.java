package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist that keeps cache states in line with the player. The audio
 * field must be set before execute().
 */
final class PlaybackStateRefreshTask extends AsyncTask {
	
	Audio29068 audio;
	
	@Override
	protected Object doInBackground(Object[] params) {
		
		/* Update cache states in playlist
		 * Queue new if requested
		 * Report whether the adapter needs to refresh its views
		 */
		
	  //called on the background thread
		boolean changed = false;
		
		// With no playlist or no cache service the task does nothing and reports no change.
		if (audio.playlist != null && audio.audioCacheService != null) {
			
			boolean purge = ConnectivityChecks.isStorageAvailable();
			boolean queue = ConnectivityChecks.isNetworkAvailable();
			
			if (audio.audioService != null) {
				
				// isPlaying means the service is playing this playlist, not that audio is running.
				boolean isPlaying = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem playing;
				
				if (isPlaying) {
					playing = audio.audioService.getCurrentItem();
				}
				else {
					// When another playlist is active, isPlaying is false. Every PLAYING or
					// STREAMING entry below is then stopped and none is marked as playing.
					playing = AudioItem.empty();
				}
				
				int n = audio.playlist.size();
				boolean matchesPlaying;
				
				// Cancellation is checked per item, so a cancelled run keeps any changes it
				// already made.
				for (int i = 0; i < n && !isCancelled(); i++) {
					
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						
						String fileName = item.getUri();
						
						matchesPlaying = item.isSameAs(playing);
						
						/* if queued and queueing is requested, queue the file if it is not stored yet
						 * if streaming or playing and this file doesn't match playing item, stop
						 * if matches playing item, check playback service state, it should be playing, streaming or paused
						 */
						
						if (audio.audioCacheService.contains(fileName)) {
							
							CacheItem cacheItem = audio.audioCacheService.getItem(fileName);
							
							// With purge enabled, keeper files are never refreshed.
							if (cacheItem.isComplete() && (purge == false || !audio.isCached(fileName))) {
								audio.audioCacheService.setComplete(fileName, false);
								changed = true;
							}
							
							// The state is read from the CacheItem fetched before the refresh
							// call.
							CacheState state = cacheItem.getState();
							
							// Only QUEUED items whose file is not yet on disk are queued. Queueing
							// does not set changed.
							if (queue && state == CacheState.QUEUED) {
								if (item.isDownloadable() && item.getTrackType().isLiveStream() == false) {
									audio.audioCacheService.downloadAudio(item.getUri(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (isPlaying == false || matchesPlaying == false) {
									audio.audioCacheService.setState(fileName, CacheState.STOPPED);
									changed = true;
								}	
							}
							
						}
						
						// While the item is playing or paused, every run sets its state and
						// reports a change. The adapter is therefore notified on each run even if
						// the state is unchanged.
						if (isPlaying == true && matchesPlaying == true) {
							
							if (audio.audioService.isPlaying() == true) {
								if (audio.audioService.isStreaming() == true) {
									audio.audioCacheService.setState(fileName, CacheState.STREAMING);
									changed = true;
								}
								else {
									audio.audioCacheService.setState(fileName, CacheState.PLAYING);
									changed = true;
								}
							}
							else {
								// If the service is neither playing nor paused, the matching item
								// keeps its current state.
								if (audio.audioService.isPaused() == true) {
									audio.audioCacheService.setState(fileName, CacheState.PAUSED);
									changed = true;
								}
							}
						}
						
					}
					
				}
				
			}
			else {
				
				// Without a player, only the refresh pass runs; no states are corrected.
				int n = audio.playlist.size();
				
				for (int i = 0; i < n && !isCancelled(); i++) {
					
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String fileName = item.getUri();
						if (audio.audioCacheService.contains(fileName)) {
							if (audio.audioCacheService.getItem(fileName).isComplete() && (purge == false || !audio.isCached(fileName))) {
								audio.audioCacheService.setComplete(fileName, false);
								changed = true;
							}
						}
					}
					
				}
								
			}
			
		}
				
		return new Boolean(changed);
	}
	
    protected void onPostExecute(Object t) {
    	//runs on ui thread after doInBackground finishes
    	boolean changed = ((Boolean)t).booleanValue();
    	if (!isCancelled() && changed == true) {
    		// The list adapter must be a BaseAdapter, or this cast throws.
    		BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
    		//if we have an adapter let it refresh views
    		if (adapter != null) {
    			adapter.notifyDataSetChanged();
    		}
    	}
    }

    protected void onCancelled() {
    	
    }

}
