package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns cache states with the player. The audio field must be set before
 * execute().
 */
final class PlaybackStateUpdateTask extends AsyncTask {
	
	Audio29069 audio;
	
	@Override
	protected Object doInBackground(Object[] params) {
		
		/* Update cache states in playlist
		 * Queue new if requested
		 * Report whether the adapter needs to refresh its views
		 */
		
	  //called on the background thread
		boolean changed = false;
		
		// Does nothing and reports no change without a playlist and a cache service.
		if (audio.playlist != null && audio.audioCacheService != null) {
			
			boolean purge = ConnectivityChecks.isStorageAvailable();
			boolean queue = ConnectivityChecks.isNetworkAvailable();
			
			if (audio.audioService != null) {
				
				// isPlaying is true when the service holds this playlist, even if it is paused.
				boolean isPlaying = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem playing;
				
				if (isPlaying) {
					playing = audio.audioService.getCurrentItem();
				}
				else {
					// With another playlist active, PLAYING or STREAMING entries here are all
					// stopped.
					playing = AudioItem.empty();
				}
				
				int n = audio.playlist.size();
				boolean matchesPlaying;
				
				// isCancelled is checked per item; earlier changes are not undone.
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
							
							// When purge is on, keeper files are skipped for refresh.
							if (cacheItem.isComplete() && (purge == false || !audio.fileIsKeeper(fileName))) {
								audio.audioCacheService.setComplete(fileName, false);
								changed = true;
							}
							
							CacheState state = cacheItem.getState();
							
							// Queues only QUEUED items that are downloadable and missing on disk.
							// This does not set changed.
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
						
						// Each run sets the current item's state and marks a change while it plays
						// or is paused.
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
								// A stopped service leaves the matching item's state as it is.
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
				
				// No player: only refresh stale entries.
				int n = audio.playlist.size();
				
				for (int i = 0; i < n && !isCancelled(); i++) {
					
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String fileName = item.getUri();
						if (audio.audioCacheService.contains(fileName)) {
							if (audio.audioCacheService.getItem(fileName).isComplete() && (purge == false || !audio.fileIsKeeper(fileName))) {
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
    		// Assumes the list adapter is a BaseAdapter.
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
