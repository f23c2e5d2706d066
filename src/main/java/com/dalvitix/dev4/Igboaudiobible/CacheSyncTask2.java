/*
 * Brings the cache service's per-item entries into line with the playlist and the playback
 * service, on a background thread. For each playlist item with a cache entry it clears stale
 * completion flags. It also starts downloads for queued items when online, and stops entries
 * marked playing or streaming that are not the current item. The current item is set to streaming,
 * playing or paused from the service's state. The Boolean result says whether anything changed,
 * and a true result refreshes the list adapter on the UI thread.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
  @Override
  protected final Object doInBackground(final Object[] unused) {
    boolean result = false;

    if (audio.playlist != null && audio.audioCacheService != null) {
      // Here active means storage is available; it says nothing about playback.
      final boolean active = ConnectivityChecks.isStorageAvailable();
      final boolean online = ConnectivityChecks.isNetworkAvailable();

      if (audio.audioService != null) {
        // When the service holds a different playlist, every item is compared against
        // AudioItem.empty() instead of the service's current item.
        final boolean active_playlist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        final AudioItem active_item = active_playlist ? audio.audioService.getCurrentItem() : AudioItem.empty();

        // isCancelled is checked before each item, so cancelling stops the work between items
        // rather than mid-item.
        for (int a = 0, n = audio.playlist.size(); a < n && !isCancelled(); ++a) {
          final AudioItem item = audio.playlist.getItem(a);

          if (item != null) {
            final String key = item.getUri();
            final boolean active_item_match = item.isSameAs(active_item);

            if (audio.audioCacheService.contains(key)) {
              final CacheItem cache_item = audio.audioCacheService.getItem(key);

              // A complete entry loses its complete flag unless storage is available and the owner
              // reports the key active. For example, with storage unavailable every complete entry
              // is reset.
              if (cache_item.isComplete() && (active && audio.isItemActive(key)) == false) {
                audio.audioCacheService.setComplete(key, false);
                result = true;
              }

              final CacheState cache_state = cache_item.getState();

              // The branches exclude each other, so a queued entry is never stopped here, even
              // when offline.
              if (online && cache_state == CacheState.QUEUED) {
                // Automatically download queued items, that are not streaming, as long as we're online.
                if (item.isDownloadable() && item.getTrackType().isLiveStream() == false) {
                  audio.audioCacheService.downloadAudio(item.getUri(), false, false);
                }
              } else if ((cache_state == CacheState.PLAYING || cache_state == CacheState.STREAMING) && (active_playlist == false || active_item_match == false)) {
                audio.audioCacheService.setState(key, CacheState.STOPPED);
                result = true;
              }
            }

            // This runs whether or not contains(key) was true. A service that is neither playing
            // nor paused leaves the state unchanged.
            if (active_playlist && active_item_match) {
              if (audio.audioService.isPlaying()) {
                if (audio.audioService.isStreaming()) {
                  audio.audioCacheService.setState(key, CacheState.STREAMING);
                  result = true;
                } else {
                  audio.audioCacheService.setState(key, CacheState.PLAYING);
                  result = true;
                }
              } else if (audio.audioService.isPaused()) {
                audio.audioCacheService.setState(key, CacheState.PAUSED);
                result = true;
              }
            }
          }
        }
      } else {
        // With no playback service only completion flags are reconciled; download and play states
        // are not touched.
        for (int a = 0, n = audio.playlist.size(); a < n && !isCancelled(); ++a) {
          final AudioItem item = audio.playlist.getItem(a);

          if (item != null) {
            final String key = item.getUri();

            if (audio.audioCacheService.contains(key)) {
              final CacheItem cache_item = audio.audioCacheService.getItem(key);

              if (cache_item.isComplete() && (active && audio.isItemActive(key)) == false) {
                audio.audioCacheService.setComplete(key, false);
                result = true;
              }
            }
          }
        }
      }
    }

    return new Boolean(result);
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(final Object data) {
    final Boolean bdat = (Boolean)data;

    // A cancelled run, or a run that changed nothing, skips the adapter refresh.
    if (!isCancelled() && bdat.booleanValue()) {
      final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();

      // This runs on the UI thread, so the list can redraw after the background changes.
      if (adapter != null) adapter.notifyDataSetChanged();
    }
  }

  /**
   * The owner activity, read from the background thread. It must be set before execute, since
   * doInBackground reads it without a null check.
   */
  Audio29049 audio;
}
