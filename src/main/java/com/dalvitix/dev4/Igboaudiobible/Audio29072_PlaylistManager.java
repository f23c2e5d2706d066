/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, picked by intent
 * action, and answers each with a broadcast whose action names the result. The playlist it works
 * on is a static field shared across instances and with getCurrentPlaylist and setCurrentPlaylist,
 * so a SAVE or EXPAND needs an earlier successful LOAD, EXPAND or setCurrentPlaylist. Status is
 * kept in a field and persisted to its own SharedPreferences file, which the static helpers read
 * back. CANCEL is acted on in onStartCommand on the main thread; the worker sees its flags only
 * after the current load or build returns.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio29072_PlaylistManager extends IntentService {

    /**
     * Static and shared across service instances; set only by a successful load or expand, or by
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Last status passed to setStatus; every broadcast takes its STATUS extra from here, so the
     * status is always set before broadcasting.
     */
    private volatile PlaylistStatus status;
    /**
     * Storage of the most recent load or save, stored in a field so the main thread can cancel it
     * while the worker uses it.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder of the most recent expand, stored so onStartCommand and onDestroy can cancel it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Raised only by a CANCEL intent and never reset, so later jobs on this instance all end as
     * cancelled.
     */
    private volatile boolean cancelled;

    public Audio29072_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio29072_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Gives the playlist left by the last successful load or expand or by setCurrentPlaylist; null
     * before any of them.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the loaded playlist when it is recent enough and null otherwise, leaving the cause
     * in status as STALE, NOT_FOUND or ERROR_LOADING. When storage is cancelled but not failed,
     * status is left unchanged and the caller detects the cancel itself.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
    {
        Playlist loadedPlaylist = null;

        storage = new PlaylistStorage();
        if(storage!=null)
        {
            try {
                // Read before loading so the age measured excludes the time spent loading.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if(!storage.isCancelled() && !storage.isFailed()) {
                    long lastModified = storage.timestamp;
                    long dtLastModifiedMilliseconds = (now - lastModified);
                    // maxAge zero or below skips the check; otherwise the age must lie in
                    // 0..maxAge, so a future timestamp is stale. Example: limit 86400000 ms, file
                    // written 3600000 ms ago, age is within range, so the playlist is returned and
                    // status becomes FRESH.
                    if (maxAgeMilliseconds <= 0 || (dtLastModifiedMilliseconds >= 0 && dtLastModifiedMilliseconds <= maxAgeMilliseconds)) {
                        loadedPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException notfoundE) {
                // This catch must come before the IOException one, since FileNotFoundException
                // extends it; swapped, missing files would show as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioE) {
                ioE.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Gives the persisted status from any context, falling back to UNKNOWN when none was stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager", Context.MODE_PRIVATE);

        if(sharedPreferences!=null && sharedPreferences.contains("STATUS"))
        {
            String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // Throws IllegalArgumentException if the stored text is not a PlaylistStatus constant
            // name.
            currentStatus = Enum.valueOf(PlaylistStatus.class, statusName);
        }

        return currentStatus;
    }
    /**
     * Sets the playlist that a following EXPAND or SAVE acts on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    /**
     * Saves to the given file and broadcasts PLAYLIST_SAVED on success; a null playlist, a null or
     * empty filename, or an IOException instead ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist!=null && filename!=null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // Without this return, a good save would fall into the error reporting below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Shared by the invalid-argument case and the IOException case; a null filename is simply
        // left out of the broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }
    /**
     * Keeps the field and the persisted value in step, replacing any earlier status, so readStatus
     * reflects the latest step.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;

        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager", Context.MODE_PRIVATE);

        if(sharedPreferences!=null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor!=null) {
                editor.putString("STATUS", newStatus.name());
                // commit is synchronous, so the stored status is current before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }
    /**
     * Broadcasts ERROR with the current status as its STATUS extra, which is why callers set the
     * failure status first; FILENAME and PLAYLIST_ID appear only when not null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        if(filename!=null)
            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
        if(playlistId!=null)
            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the persisted status, which remains after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return (Audio29072_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    /**
     * True for a persisted LOADING or EXPANDING status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = Audio29072_PlaylistManager.readStatus(contextWrapper);
        return (status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
    }
    /**
     * True for a persisted SAVING or EXPANDING status.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = Audio29072_PlaylistManager.readStatus(contextWrapper);
        return (status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    @Override
    public void onDestroy()
    {
        // A running save is allowed to finish; otherwise storage that is still running or pending
        // is marked cancelled.
        if(status!=PlaylistStatus.SAVING)
        {
            if(storage!=null && (storage.isRunning() || storage.isPending()))
            {
                // if saving or loading, and playlist is not saving, then the work is incomplete and should be scrapped
                storage.state = TaskState.CANCELLED;
            }
        }
        // Any unfinished expansion is cancelled regardless of status.
        if(expander!=null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads, expands or saves the current playlist depending on the intent's action,
     * reporting the result through broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent!=null)
        {
            // Intents arrive here one at a time, so jobs run strictly in the order they were
            // started.
            final String action = intent.getAction();
            if("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                /// Intent extras
                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                // Default age limit is 86400000 ms, which is 24 hours.
                final long maxAgeMilliseconds = intent.getLongExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // An absent or empty filename fails before any storage is created.
                if(filename==null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

                    // Checked before the result so a cancelled job reports CANCELLED_LOADING
                    // rather than a load result.
                    if(cancelled ||
                            (storage!=null && storage.isCancelled()) ||
                            (expander!=null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist==null)
                    {
                        // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                    else {
                        if(playlist!=null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so PLAYLIST_LOADED receivers can read it
                            // through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            }
            else if("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                /// Intent extras
                final Playlist sourcePlaylist = currentPlaylist;
                // Expansion works on a snapshot of the shared playlist taken at the start of the
                // job.
                Playlist expandedPlaylist = null;

                final String sourcePlaylistId = sourcePlaylist!=null ? sourcePlaylist.getId() : null;

                // Missing ids default to 0; each id must refer to a string-array resource or
                // getStringArray throws Resources.NotFoundException.
                final int filesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descsResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int typesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String savePlaylistFilename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                // Requires the SAVE_AFTER_EXPANDING extra to be true and the filename not empty; a
                // null filename passes and then fails inside savePlaylist with ERROR_SAVING.
                final boolean savePlaylistAfterExpanding = !"".equals(savePlaylistFilename) && intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                if(sourcePlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // An earlier cancel ends the job here, before any resources are read or a
                    // builder is made.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    }
                    else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if(expander!=null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descs = resources.getStringArray(descsResId);
                                String[] types = resources.getStringArray(typesResId);

                                // Copies id, name, description, type, options and tracks from the
                                // source, then hands the four arrays to addTracks.
                                expandedPlaylist = expander
                                        .setDescription(sourcePlaylist.getDescription())
                                        .setType(sourcePlaylist.getType())
                                        .setTracks(sourcePlaylist.getTracks())
                                        .setOptions(sourcePlaylist.getOptions())
                                        .addTracks(files, titles, descs, types)
                                        .build();
                            }
                        }
                    }

                    // Cancellation outranks a finished build, so a cancelled expand never replaces
                    // the shared playlist.
                    if(expander!=null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                    else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated ahead of the broadcast so PLAYLIST_EXPANDED receivers read
                            // the new playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs after EXPANDED has been broadcast, moving status on to SAVING and
                        // then SAVED or ERROR_SAVING.
                        if(savePlaylistAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, savePlaylistFilename);
                        }
                    }
                }
            }
            else if("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.action.SAVE".equals(action))
            {
                // Uses the shared playlist; with none loaded or set, the save fails with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, filename);
            }
            else if("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancellation is handled in onStartCommand
                ;
            }
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent!=null)
        {
            final String action = intent.getAction();
            // Handled on the main thread so the cancel lands while the worker may still be inside
            // a load or build.
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29072.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if(storage!=null)
                {
                    storage.state = TaskState.CANCELLED;
                }
                if(expander!=null)
                {
                    expander.cancel();
                }

                // Requests the stop that triggers onDestroy and its cancelling of pending work.
                stopSelf();
            }
        }
        // The intent still goes to super and is queued, so onHandleIntent later receives the
        // CANCEL and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
