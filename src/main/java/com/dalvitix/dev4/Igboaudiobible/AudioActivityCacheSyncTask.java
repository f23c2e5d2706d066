/*
 * Background task that walks the Audio29054 playlist and updates the cache service entries. It
 * clears the complete flag on entries whose file is not found, or on all complete entries when
 * storage is unavailable. It starts downloads for queued items while the network is up. It also
 * sets each entry's play state from the bound audio service. doInBackground returns whether any
 * flag or state changed, and onPostExecute uses that on the UI thread to decide whether to redraw
 * the list. The caller must assign the audio field before execute, because the constructor leaves
 * it null.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioActivityCacheSyncTask extends AsyncTask
{

    /**
     * Screen whose playlist, services and adapter this task uses; it is read on the worker thread
     * in doInBackground and on the UI thread in onPostExecute.
     */
    Audio29054 audio;

    AudioActivityCacheSyncTask()
    {
    }

    // Brings the cache states of the playlist items in line with the player
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Becomes true when a complete flag or a state is changed; starting a download alone
        // leaves it false, so the list is not redrawn for that.
        boolean flag;
        if (audio.playlist != null && audio.audioCacheService != null)
        {
            // Both checks are taken once before the loop, so every item is judged against the same
            // snapshot even if connectivity changes during the walk.
            boolean flag1 = ConnectivityChecks.isStorageAvailable();
            boolean flag2 = ConnectivityChecks.isNetworkAvailable();
            if (audio.audioService != null)
            {
                // Player states apply only when the service holds this same playlist; otherwise
                // AudioItem.empty() is compared in place of the service's current track.
                boolean flag3 = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentitem = flag3 ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int l1 = audio.playlist.size();
                flag = false;
                // Cancelling ends the loop early; changes already written stay, and the partial
                // flag is still returned.
                for (int k1 = 0; k1 < l1 && !isCancelled(); k1++)
                {
                    AudioItem audioitem = audio.playlist.getItem(k1);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean flag5 = audioitem.isSameAs(currentitem);
                        if (audio.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(s);
                            // A complete entry is reset unless storage is available and the file
                            // exists, e.g. storage up but file deleted gives true and false,
                            // negated to true, so setComplete(s, false) runs.
                            if (cacheitem.isComplete() && !(flag1 && audio.existsInAudioCache(s)))
                            {
                                audio.audioCacheService.setComplete(s, false);
                                flag = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued items are fetched only with network, and only if downloadable
                            // and not a live stream; because of the else, a queued entry never
                            // reaches the stop check.
                            if (flag2 && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream())
                                {
                                    audio.audioCacheService.downloadAudio(audioitem.getUri(), false, false);
                                }
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag5))
                            {
                                // An entry left PLAYING or STREAMING is stopped when the service
                                // plays another playlist or this item is not its current track.
                                audio.audioCacheService.setState(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // This runs whether or not the cache already held the URI; a service that
                        // is neither playing nor paused leaves the state unchanged.
                        if (flag3 && flag5)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setState(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    audio.audioCacheService.setState(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setState(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no bound player, only the complete flags are checked and play states are
                // left as they are.
                int i1 = audio.playlist.size();
                flag = false;
                for (int j1 = 0; j1 < i1 && !isCancelled(); j1++)
                {
                    AudioItem audioitem2 = audio.playlist.getItem(j1);
                    if (audioitem2 != null)
                    {
                        String s2 = audioitem2.getUri();
                        if (audio.audioCacheService.contains(s2) && audio.audioCacheService.getItem(s2).isComplete() && !(flag1 && audio.existsInAudioCache(s2)))
                        {
                            audio.audioCacheService.setComplete(s2, false);
                            flag = true;
                        }
                    }
                }
            }
        } else
        {
            if (audio.playlist != null)
            {
                AudioCacheService audiocacheservice = audio.audioCacheService;
            }
            flag = false;
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        BaseAdapter baseadapter;
        // The list redraws only if the task was not cancelled, something changed and an adapter is
        // set.
        if (!isCancelled() && ((Boolean)obj).booleanValue() && (baseadapter = (BaseAdapter)audio.getListAdapter()) != null)
        {
            baseadapter.notifyDataSetChanged();
            return;
        }
    }
}
