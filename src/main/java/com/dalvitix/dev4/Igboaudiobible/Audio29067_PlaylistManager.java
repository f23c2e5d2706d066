/*
 * Runs playlist work on the worker thread of an Android IntentService. A LOAD action reads a
 * playlist file and keeps it if it is fresh enough, an EXPAND action rebuilds the kept playlist
 * with extra tracks from string-array resources, and a SAVE action writes the kept playlist to a
 * file. The kept playlist lives in a static field, so later intents, other instances and callers
 * in the package see what an earlier step produced. Each step records its status in a field and in
 * private SharedPreferences, which the static helpers poll, and announces its outcome by
 * broadcast. A CANCEL intent is acted on in onStartCommand as it arrives: it sets a flag and
 * cancels the storage and builder tasks that the worker later checks.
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
 * An {@link android.app.IntentService} subclass to load, save and expand playlists.
 */
public class Audio29067_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives a single intent or instance. LOAD and EXPAND replace it on
     * success, while EXPAND and SAVE read it, so either one finds null before any successful LOAD
     * or setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Last status given to setStatus. broadcastError and the NOT_LOADED broadcast read it, so
     * setStatus must run before them. It is volatile because onDestroy reads it on the main thread
     * while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Storage task of the latest load or save, replaced each time. The main thread may mark it
     * cancelled, and the LOAD branch checks for that after the read.
     */
    private volatile PlaylistStorage storage;

    /**
     * Builder of the latest expansion, kept afterwards, so a later LOAD on this instance still
     * checks whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set by a CANCEL intent and never reset on this instance, so a LOAD in progress and any later
     * LOAD or EXPAND report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * The string names the worker thread that IntentService creates.
     */
    public Audio29067_PlaylistManager() {super("Audio29067_PlaylistManager");}

    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    /**
     * Returns the playlist only when the read succeeded and the data is fresh, otherwise null. The
     * reason is left in the status (FRESH, STALE, NOT_FOUND or ERROR_LOADING) for the caller to
     * broadcast.
     */
    private Playlist loadPlaylist(String jsonFilename, long freshFor) {
        Playlist loadedPlaylist = null;
        this.storage = new PlaylistStorage();
        if (this.storage != null) {
            // Age is measured from the moment the read started.
            long now = System.currentTimeMillis();
            try {
                this.storage.load(this, jsonFilename);
                if (this.storage.isCancelled() || this.storage.isFailed()) {
                    //A cancelled or failed read leaves the playlist unloaded
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long howStale = now - this.storage.timestamp;
                    // With the default freshFor of 86,400,000 ms, data stamped 90,000,000 ms ago
                    // is STALE and data stamped 3,600,000 ms ago is FRESH. A future timestamp
                    // gives a negative age and also counts as STALE. A freshFor of zero or less
                    // skips the check, so any age is accepted.
                    if ((freshFor > 0) && ((howStale < 0) || (howStale > freshFor))) {
                        //has been cached too long
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        //build the Playlist from the data that was read
                        loadedPlaylist = this.storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, which would otherwise report
                // a missing file as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Works from any context and returns UNKNOWN when nothing is stored yet. The value persists
     * after the service stops, so it gives the last recorded status rather than proof that a task
     * is running.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preference file name and key must match those used in setStatus.
        SharedPreferences sp = ctx.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Lets other code install a playlist for EXPAND or SAVE to use without a LOAD.
     */
    static void setCurrentPlaylist(Playlist loadedPlaylist) {
        Audio29067_PlaylistManager.currentPlaylist = loadedPlaylist;
    }

    /**
     * On success it broadcasts PLAYLIST_SAVED with the filename. It broadcasts ERROR with status
     * ERROR_SAVING when the playlist is null, the filename is null or empty, or the write throws
     * IOException.
     */
    private void savePlaylist(Playlist playlist, String jsonFilename) {
        boolean saved = false;
        if ((playlist != null) && (jsonFilename != null) && (!"".equals(jsonFilename))) {
            setStatus(PlaylistStatus.SAVING);
            this.storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    this.storage.save(this, jsonFilename);
                    // Reached only when save returned without throwing.
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    Intent doneBroadcast = new Intent();
                    doneBroadcast.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    doneBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    doneBroadcast.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", jsonFilename);
                    sendBroadcast(doneBroadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers both rejected input and a failed write. A null filename is passed on, and
        // broadcastError then leaves the FILENAME extra out.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(jsonFilename, null);
        }
    }

    /**
     * Keeps the field and the stored copy in step. commit finishes writing before it returns, so
     * stored statuses follow the order of the worker's steps.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", status.name());
                spe.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so the specific status, such as CANCELLED_EXPANDING,
     * must be set before the call. Filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent i = new Intent();
        i.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(i);
    }

    /**
     * Like the two helpers below, it sees only the stored status. A stored LOADING, SAVING or
     * EXPANDING stays until a later setStatus replaces it, even after the service stops.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus ps = readStatus(ctx);
        return ((ps == PlaylistStatus.LOADING) || (ps == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus ps = readStatus(ctx);
        return ((ps == PlaylistStatus.SAVING) || (ps == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread while the worker may still be inside a task, so it can only mark
        // tasks cancelled. A save in progress is left alone, but the builder is cancelled whatever
        // the status.
        if (this.status != PlaylistStatus.SAVING) {
            //Do not cancel the storage task while saving
            if ((this.storage != null) && (this.storage.isRunning() || this.storage.isPending())) {
                //storage is loading or saving
                this.storage.state = TaskState.CANCELLED;
            }
        }
        if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning())) {
            //builder is still expanding
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread one intent at a time, in arrival order, so LOAD, EXPAND and SAVE
     * never overlap within an instance. A null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                // Maximum age in milliseconds; when the extra is absent it defaults to 24 * 60 *
                // 60 * 1000 = 86,400,000, one day.
                final long freshFor = intent.getLongExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist loadedPlaylist = loadPlaylist(filename, freshFor);
                    // Cancellation seen after the read wins over its result. The CANCEL flag, a
                    // storage task marked cancelled, or a builder left cancelled by an earlier
                    // EXPAND all give CANCELLED_LOADING, even if a playlist was read.
                    if (!this.cancelled && ((this.storage == null) || (!this.storage.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled()))) {
                        if (loadedPlaylist != null) {
                            //Keep the loaded playlist for later use
                            Intent doneBroadcast = new Intent();
                            doneBroadcast.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            doneBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so that receivers calling
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = loadedPlaylist;
                            doneBroadcast.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(doneBroadcast);
                        } else {
                            Intent doneBroadcast = new Intent();
                            doneBroadcast.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            doneBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // This carries the status loadPlaylist left behind. That is STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            doneBroadcast.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                            doneBroadcast.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(doneBroadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist; the error omits
                    // FILENAME when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.EXPAND".equals(action)) {
                // The result keeps the current playlist's id, name, description, image, category
                // and tracks, then appends tracks from four string arrays whose resource ids come
                // from the intent.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so this branch keeps working on one playlist even if
                // setCurrentPlaylist replaces the static field meanwhile.
                Playlist pg = currentPlaylist;
                if (pg != null) {
                    String id = pg.getId();
                    int audioFilesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int trackTitlesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int trackDescriptionsResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    Playlist playlist = null;
                    String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a null filename with the flag set still calls
                    // savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterwards = (!"".equals(filename)) && (intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // Read once so the reporting step below agrees with this decision. A CANCEL
                    // arriving during the build is seen instead through expander.isCancelled().
                    final boolean cancelledBeforeStart = this.cancelled;
                    if (cancelledBeforeStart) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pg.getId());
                    } else if (pg != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so onStartCommand and onDestroy on the main
                            // thread can cancel it while build runs.
                            this.expander = new PlaylistBuilder(pg.getId(), pg.getName());
                            if (this.expander != null) {
                                String[] audioFiles = resources.getStringArray(audioFilesResId);
                                String[] trackTitles = resources.getStringArray(trackTitlesResId);
                                String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = this.expander
                                        .setDescription(pg.getDescription())
                                        .setImage(pg.getImage())
                                        .setCategory(pg.getCategory())
                                        .setTracks(pg.getTracks())
                                        .addTracks(audioFiles, trackTitles, trackDescriptions, trackTypes)
                                        .build()
                                ;
                            }
                        }
                    }
                    if (cancelledBeforeStart) {
                        //Already reported as cancelled above
                    } else if ((this.expander != null) && this.expander.isCancelled()) {
                        // Checked before the result, so a playlist built after a cancel request is
                        // dropped: the static playlist stays unchanged and nothing is saved.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent doneBroadcast = new Intent();
                            doneBroadcast.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            doneBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so that receivers calling
                            // getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = playlist;
                            doneBroadcast.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(doneBroadcast);
                        }
                        // Runs on this worker thread after the EXPANDED broadcast, so its SAVED or
                        // error broadcast follows it. A failed save leaves the expansion in place.
                        if (saveAfterwards) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when no resources or builder were available or build returned
                        // null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    //We cannot expand a null Playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no current playlist there is no id, so the error carries only the
                    // status.
                    broadcastError(null, null);
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.SAVE".equals(action)) {
                // Set before the input is checked. savePlaylist then moves it to SAVED or
                // ERROR_SAVING, and a null current playlist gives ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.CANCEL".equals(action)) {
                //Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before queued intents reach the worker, so
     * cancellation takes effect here. The CANCEL intent still goes to super and is queued, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.CANCEL".equals(action)) {
                // Set first so that a LOAD in progress and any queued LOAD or EXPAND see it.
                this.cancelled = true;
                //attempt to stop any running tasks
                if (this.storage != null) {
                    // Unlike in onDestroy, a save in progress is marked cancelled too.
                    this.storage.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels again any task still
                // pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
