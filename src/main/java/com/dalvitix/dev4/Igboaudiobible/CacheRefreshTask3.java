package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task used to update the cache values for the tracks in the playlist 
 *
 */
final class CacheRefreshTask3 extends AsyncTask {

	/**
	 * Must be set before execute, since doInBackground reads it on a background thread.
	 */
	Audio29066 audio; 

	@Override
	protected final Object doInBackground(Object[] params) {
		AudioItem item, current;
		String fileName; 
		boolean requestUpdate = false; 
		boolean playlistIsActive = false;
		boolean isCurrentItem = false;
		CacheItem cacheItem; 

		// Without a playlist or cache service, the task returns false and no refresh happens.
		if (this.audio.playlist == null || 
				this.audio.audioCacheService == null) {
			return new Boolean(requestUpdate);
		}
		
		// read the current availability of the network connections 
		boolean networkNotWifiAvailable = ConnectivityChecks.isStorageAvailable();
		boolean wifiAvailable = ConnectivityChecks.isNetworkAvailable();
		
		if (this.audio.audioService != null) {
			// Service Bound
			// only want to compare the current track to the playlist if 
			// it is actually playing the playlist
			if (this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist()) ){
				playlistIsActive = true;
				current = this.audio.audioService.getCurrentItem();
			} else {
				playlistIsActive = false;
				current = AudioItem.empty(); 
			}
			
			int itemCount = this.audio.playlist.size();
			
			for (int i = 0 ; i < itemCount ; i++) {
				// Checked once per item. onPostExecute ignores the result of a cancelled run.
				if (this.isCancelled()) {
					break;
				}		
				if ((item = this.audio.playlist.getItem(i)) != null) {
					fileName = item.getUri();
					isCurrentItem = item.isSameAs(current);
					if (this.audio.audioCacheService.contains(fileName)) {
						// check if the complete file may be kept
						cacheItem = this.audio.audioCacheService.getItem(fileName);
						if (cacheItem.isComplete()) {
							// The complete flag is kept only while a non-WiFi mobile network is
							// available and streaming is allowed for the file. For example, WiFi
							// alone clears it.
							if (!(networkNotWifiAvailable && 
									this.audio.isTrackCached(fileName))) {
								this.audio.audioCacheService.setComplete(fileName, false);
								requestUpdate = true; 
							}
						}
						// possibly resume the download of a track 
						CacheState cacheState = cacheItem.getState();
						// Queued downloads resume only on WiFi, for downloadable items whose
						// download is not already active.
						if (wifiAvailable && 
								cacheState == CacheState.QUEUED) {
							// try resuming download if applicable
							if (item.isDownloadable()) {
								if (!item.getTrackType().isLiveStream()) {
									this.audio.audioCacheService.downloadAudio(item.getUri(),
											false,false);
								}
							}
						// make sure the cache item does not show up as playing 
						// if it is not the current playlist item 
						} else if ((cacheState == CacheState.PLAYING || 
								    cacheState == CacheState.STREAMING) && 
								   (!playlistIsActive || !isCurrentItem)) {
							this.audio.audioCacheService.setState(fileName,CacheState.STOPPED);
							requestUpdate = true; 							
						}
					}
					// The current item's state then mirrors the service: streaming, playing or
					// paused. Any other service state leaves it unchanged.
					if (playlistIsActive && isCurrentItem) {
						// update the cache state of the current item to 
						// the current state of the service
						if (this.audio.audioService.isPlaying()) {
							if (this.audio.audioService.isStreaming()) {
								this.audio.audioCacheService.setState(fileName,
										CacheState.STREAMING);
								requestUpdate = true; 
							} else {
								this.audio.audioCacheService.setState(fileName,
										CacheState.PLAYING);
								requestUpdate = true; 							
							}
						} else if (this.audio.audioService.isPaused()) {
							this.audio.audioCacheService.setState(fileName,
									CacheState.PAUSED);
							requestUpdate = true; 							
						} 						
					} 
				}
			}
		} else {
			// Service Not Bound
			int itemCount = this.audio.playlist.size();
			
			for (int i = 0 ; i < itemCount ; i++) {
				if (this.isCancelled()) {
					break;
				}		
				if ((item = this.audio.playlist.getItem(i)) != null) {
					fileName = item.getUri();
					if (this.audio.audioCacheService.contains(fileName)) {
						// check if the complete file may be kept
						cacheItem = this.audio.audioCacheService.getItem(fileName);
						if (cacheItem.isComplete()) {
							if (!(networkNotWifiAvailable && 
									this.audio.isTrackCached(fileName))) {
								this.audio.audioCacheService.setComplete(fileName, false);
								requestUpdate = true; 
							}
						}
					}
				}
			}
		}		
		// True when at least one cache entry was changed.
		return new Boolean(requestUpdate);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean requestUpdate = (Boolean) result; 
		// The adapter refresh runs on the UI thread, only for an uncancelled run that changed
		// something.
		if (!this.isCancelled() && requestUpdate) {
			BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
