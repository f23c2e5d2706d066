/*
 * Runs playlist load, expand and save requests on its IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast whose action carries this class's own prefix. The
 * action names and the preferences file name are its own, but the extra keys are shared with the
 * other playlist manager, so receivers tell the two apart by action. The process-wide static
 * playlist is the hand-off point: LOAD and EXPAND replace it on success, EXPAND and SAVE read it.
 * Each step commits its status through setStatus so the static readStatus helpers can report
 * progress. CANCEL is handled in onStartCommand on the main thread, so it can reach the store or
 * builder the worker is using.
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
 *
 */
public class Audio29055_PlaylistManager extends IntentService
{
    /**
     * Static, so one playlist per process is shared by every instance of this service and by
     * callers of the static accessors; it outlives a destroyed service as long as the process
     * lives.
     */
    private static Playlist currentPlaylist;

    // Current status of this service. Every change is also saved to shared
    // preferences so other components can read it.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Storage object of the latest load or save, replaced on each call; onDestroy and the CANCEL
     * handler read it from the main thread to flag it as cancelled.
     */
    private volatile PlaylistStorage store;
    /**
     * Builder of the latest expand, kept in a field so the main thread can cancel it mid-build and
     * so onHandleIntent can check afterwards whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Written on the main thread by a CANCEL intent and read by the worker; volatile so the worker
     * sees the write without locking.
     */
    private volatile boolean cancelled;

    public Audio29055_PlaylistManager()
    {
        // The name passed to IntentService labels its worker thread.
        super("Audio29055_PlaylistManager");
    }

    // Reads the last playlist status from shared preference storage, or UNKNOWN
    // if no status was saved.
    static PlaylistStatus readStatus(ContextWrapper appContext)
    {
        // Starts as UNKNOWN so that a missing preferences file or a missing key yields that value.
        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        // Same file name and key that setStatus writes; a change in either place must be matched
        // in the other.
        SharedPreferences settings = appContext.getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null)
        {
            if (settings.contains("STATUS"))
            {
                String status = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored text is not the name of a
                // PlaylistStatus constant.
                newStatus = PlaylistStatus.valueOf(status);
            }
        }
        return newStatus;
    }

    // GETTERS AND SETTERS

    static Playlist getCurrentPlaylist() { return Audio29055_PlaylistManager.currentPlaylist; }

    /**
     * Lets other components install the playlist that a later EXPAND or SAVE intent will work on;
     * it has to be set before those intents are handled.
     */
    static void setCurrentPlaylist(Playlist playlist) { Audio29055_PlaylistManager.currentPlaylist = playlist; }

    /**
     * Reads preferences rather than the status field, so no reference to the running service is
     * needed; the answer is the last committed status, which may be left over from an earlier run.
     */
    static boolean isLoadingOrExpanding(ContextWrapper appContext)
    {
        PlaylistStatus status = readStatus(appContext);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper appContext) { return readStatus(appContext) == PlaylistStatus.EXPANDING; }

    static boolean isSavingOrExpanding(ContextWrapper appContext)
    {
        PlaylistStatus status = readStatus(appContext);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // SERVICE OVERRIDES

    @Override
    public void onCreate() { super.onCreate(); }

    /**
     * Cancels only work that is running or pending. The store is left alone while status is SAVING
     * so a save can finish writing, but the builder is cancelled whatever the status.
     */
    @Override
    public void onDestroy()
    {
        // If a long-running operation is in process, stop it, unless a save
        // is currently occurring.
        if (status != PlaylistStatus.SAVING)
        {
            if (store != null && (store.isRunning() || store.isPending()))
                store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Called on the main thread for every start, before the intent is queued for onHandleIntent,
     * so a CANCEL takes effect while an earlier intent is still being worked on.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancel any long-running save or load operation
                cancelled = true;

                if (store != null)
                    store.state = TaskState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // The intent is still passed to the superclass below, which queues it;
                // onHandleIntent then does nothing for CANCEL.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // SERVICE INTENT HANDLER

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread, and intents are handled one after another, so at most one
        // load, expand or save is in progress here at a time.
        if (intent != null)
        {
            final String action = intent.getAction();

            // LOAD reads the named file into a store, judges its age, and on success makes the
            // result the current playlist.
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                // Retrieve the file name of the saved playlist
                final String fileName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");

                // Retrieve the maximum age of a saved playlist that is still considered fresh
                final long maxAgeMillisecs = intent.getLongExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // Attempt to load the file name
                if (fileName != null && !"".equals(fileName))
                {
                    // The default age limit of 86400000 ms is 24 × 60 × 60 × 1000, one day.
                    // loadPlaylist leaves status at FRESH, STALE, NOT_FOUND or ERROR_LOADING, or
                    // unchanged at LOADING when the store reports cancellation without failure.
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // If the load was cancelled, send an error broadcast with a CANCELLED_LOADING
                    // status. Otherwise notify the app whether the playlist was loaded, and
                    // include the status if it was not.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled()))
                    {
                        // Tested before the playlist result, so a cancelled load reports
                        // CANCELLED_LOADING even if a playlist was read. The expander field still
                        // holds the builder of any earlier EXPAND handled by this instance, and
                        // its cancellation also counts here.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(fileName, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast is sent, so a receiver that calls
                            // getCurrentPlaylist sees the new playlist; status stays FRESH as
                            // loadPlaylist left it.
                            Audio29055_PlaylistManager.currentPlaylist = playlist;
                            localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(localIntent);
                        }
                    }
                    else // playlist == null, and cancelled = false
                    {
                        Intent localIntent = new Intent();
                        // For these outcomes receivers get PLAYLIST_NOT_LOADED, not the ERROR
                        // broadcast.
                        localIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status loadPlaylist left behind: STALE, NOT_FOUND,
                        // ERROR_LOADING (also when the store reported failure), or FRESH if
                        // readPlaylist returned null.
                        localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                        localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(localIntent);
                    }
                }
                else
                {
                    // Reached when the FILENAME extra is absent or empty; a null name is left out
                    // of the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(fileName, null);
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.EXPAND".equals(action))
            {
                // EXPAND copies the current playlist's tracks, index, position and mode into a new
                // builder, adds tracks from four string-array resources, and replaces the current
                // playlist with the result.
                setStatus(PlaylistStatus.EXPANDING);

                // Retrieve the current playlist to expand
                Playlist currentPlaylist = Audio29055_PlaylistManager.currentPlaylist;

                if (currentPlaylist != null)
                {
                    // Kept so error broadcasts can still name the playlist after the builder has
                    // run.
                    String playlistId = currentPlaylist.getId();

                    // Retrieve the resource IDs of the file names, titles, descriptions, and track types
                    final int fileNamesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Each resource ID defaults to 0 when its extra is missing and is passed
                    // unchanged to getStringArray.
                    final int titlesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                    boolean save = false;
                    // Saving is blocked only for an empty FILENAME. A missing extra gives null,
                    // which passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(fileName))
                        save = intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;
                    // A CANCEL received before this point stops the expand before any resources
                    // are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // notify listeners that this was cancelled
                        sendErrorBroadcast(null, currentPlaylist.getId());
                        return;
                    }
                    else if (currentPlaylist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            expander = new PlaylistBuilder(currentPlaylist.getId(),
                                    currentPlaylist.getName());
                            if (expander != null)
                            {
                                // The four arrays are handed to addTracks in this order: file
                                // names, titles, descriptions, track types.
                                String[] fileNames = resources.getStringArray(fileNamesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Copying index, position and mode carries the playback state of
                                // the old playlist into the expanded one.
                                playlist = expander.setTracks(
                                        currentPlaylist.getTracks())
                                        .setCurrentIndex(currentPlaylist.getCurrentIndex())
                                        .setCurrentPosition(currentPlaylist.getCurrentPosition())
                                        .setPlaylistMode(currentPlaylist.getPlaylistMode())
                                        .addTracks(fileNames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // At this point playlist holds the expanded playlist, or null if
                    // it could not be expanded

                    if (expander != null && expander.isCancelled())
                    {
                        // Checked ahead of the built playlist, so in this method a cancelled build
                        // does not replace the current playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // notify listeners that this was cancelled
                        sendErrorBroadcast(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers read the expanded
                            // playlist.
                            Audio29055_PlaylistManager.currentPlaylist = playlist;
                            localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(localIntent);
                        }

                        // Saving comes after the broadcast, so listeners get PLAYLIST_EXPANDED
                        // first and then PLAYLIST_SAVED or ERROR; status goes EXPANDED, SAVING,
                        // then SAVED or ERROR_SAVING.
                        if (save)
                            savePlaylist(playlist, fileName);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // notify listeners that this didn't work
                        sendErrorBroadcast(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist the error broadcast carries neither a file name nor
                    // a playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.SAVE".equals(action))
            {
                // SAVE writes whichever playlist is current when the intent is handled, not when
                // it was sent.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audio29055_PlaylistManager.currentPlaylist,
                        intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    // LOCAL METHODS

    // Attempts to load a saved Playlist file, returning a null object if not
    // loaded
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
    {
        // Stays null unless the saved data is fresh, so stale, missing, failed and cancelled loads
        // all return null.
        Playlist newPlaylist = null;

        // A new store per load replaces any store from an earlier load or save, so a CANCEL
        // reaches only the newest one.
        store = new PlaylistStorage();
        if (store != null)
        {
            try
            {
                // Taken before the load, so the age is measured from when loading began, not when
                // it finished.
                long currentTimeMillisecs = System.currentTimeMillis();

                store.load(this, fileName);
                if (!store.isCancelled() && !store.isFailed())
                {
                    long ageMillisecs = currentTimeMillisecs - store.timestamp;

                    // A zero or negative limit turns the age check off. With the one-day default,
                    // a timestamp 3600000 ms old gives age 3600000 ≤ 86400000, so FRESH; one
                    // 90000000 ms old is STALE. A timestamp later than now gives a negative age,
                    // which is STALE unless the limit is off.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs))
                    {
                        newPlaylist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.isFailed())
                {
                    // When the store is cancelled but not failed, no status is set here, and it
                    // stays LOADING until onHandleIntent sets CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first for a missing file to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * On success this sets SAVED and broadcasts PLAYLIST_SAVED. Every other path, including a null
     * playlist or file name, ends at ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        // Only save a playlist to a non-empty file name
        if (playlist != null && fileName != null && !"".equals(fileName))
        {
            setStatus(PlaylistStatus.SAVING);

            // Load the playlist into the store object
            store = new PlaylistStorage(playlist);
            if (store != null)
            {
                try
                {
                    store.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent localIntent = new Intent();
                    localIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(localIntent);
                    // Returning here skips the shared failure steps at the end of the method.
                    return;
                }
                catch (IOException e)
                {
                    // The exception is only logged; control falls through to the ERROR_SAVING
                    // steps.
                    e.printStackTrace();
                }
            }
        }

        // If not saved, update any prefs
        setStatus(PlaylistStatus.ERROR_SAVING);
        // notify listeners that this didn't work
        sendErrorBroadcast(fileName, null);
    }

    /**
     * Every status change goes through here, and sendErrorBroadcast reads the field set here, so
     * setStatus has to be called before sendErrorBroadcast.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;

        // Whenever the status of the playlist changes, save it so other components can
        // determine the status of this process
        SharedPreferences settings = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so once this returns, readStatus on any thread sees
                // the new value; the wait falls on the worker thread, since every caller runs from
                // onHandleIntent.
                editor.commit();
            }
        }
    }

    // Sends a broadcast message if an error occurs while loading, saving, or expanding a playlist
    private void sendErrorBroadcast(String fileName, String playlistId)
    {
        // The STATUS extra is the current status field, so it tells receivers what failed, for
        // example ERROR_SAVING or CANCELLED_EXPANDING; the file name and playlist ID are added
        // only when non-null.
        Intent localIntent = new Intent();
        localIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(localIntent);
    }
}
