/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome is reported as a broadcast Intent, and a PlaylistStatus is recorded both in a field
 * and in SharedPreferences so other components can poll it through readStatus and the is...
 * helpers. A LOAD reads a stored playlist through PlaylistStorage, accepts it only within a
 * maximum age, and publishes it as the static current playlist. An EXPAND rebuilds that current
 * playlist with PlaylistBuilder from four string-array resources, replaces it and can then save
 * it, while a SAVE writes the current playlist to a file, so both need a playlist loaded or set
 * first. A CANCEL intent is caught in onStartCommand on the main thread, which flags the request
 * and cancels the active storage or builder task for the worker-thread code to notice.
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
 * Only one intent is handled at a time, so the instance fields below describe at most one running
 * task, which onStartCommand and onDestroy inspect from the main thread.
 */
public class Audio29060_PlaylistManager extends IntentService {

    /**
     * Actions are matched with equals in onHandleIntent and onStartCommand, so senders must use
     * these exact strings as the Intent action.
     */
    public static final String ACTION_CANCEL =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.action.SAVE";

    /**
     * Every result broadcast carries CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED also carry
     * EXTRA_STATUS holding the status name.
     */
    public static final String BROADCAST_ERROR =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * These keys serve both the request intents sent to this service and the broadcasts it sends
     * back; EXTRA_FILENAME is echoed in load, save and error results.
     */
    static final String EXTRA_FILENAME =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Read as a long; when absent the load uses 24 hours, and zero or a negative value turns the
     * age check off.
     */
    static final String EXTRA_MAX_AGE =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string; a missing filename still passes that test,
     * and the later save then reports ERROR_SAVING.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
    static final String EXTRA_TITLES_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Equals 86,400,000 ms, the default maximum playlist age for a LOAD.
     */
    private static final long MILLIS_IN_24_HOURS = 24 * 3600 * 1000L;

    /**
     * readStatus opens the same preference file by this name, so the status stays readable even
     * when this service is not running.
     */
    static final String SHARED_PREFS_NAME =
            "com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives this service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it, SAVE and EXPAND read
     * it.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last persisted status; broadcastError and the NOT_LOADED broadcast
     * read it, and onDestroy uses it to decide whether to leave a save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the worker thread assigns store and expander while onStartCommand and
     * onDestroy read them on the main thread to cancel work.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so once set it turns every
     * later LOAD and EXPAND handled by this instance into a cancelled outcome.
     */
    private volatile boolean cancelRequested;

    public Audio29060_PlaylistManager() {
        // The name passed to super labels the IntentService worker thread.
        super("Audio29060_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the storage task is not marked cancelled, so destroying the
        // service does not flag a write in progress; a pending or running load is flagged.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) store.state = TaskState.CANCELLED;
        }
        // The builder is cancelled whatever the status, provided it is still pending or running.
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is even checked so pollers see the
                // request at once; the outcome below then overwrites it.
                persistStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE, MILLIS_IN_24_HOURS);
                if (filename != null && !filename.equals("")) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMS);
                    // Checked after the load because onStartCommand can flag a cancel while it
                    // runs; a cancelled store or builder routes here to the cancelled branch even
                    // if cancelRequested is false.
                    if (!cancelRequested && (store == null || !store.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent resultIntent = new Intent();
                                resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before broadcasting so a
                                // receiver calling getCurrentPlaylist gets this playlist.
                                currentPlaylist = playlist;
                                resultIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(resultIntent);
                            }
                        } else {
                            // EXTRA_STATUS here is whatever loadPlaylist stored: STALE, NOT_FOUND,
                            // or ERROR_LOADING.
                            final Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            resultIntent.putExtra(EXTRA_STATUS, status.name());
                            resultIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(resultIntent);
                        }
                    } else {
                        // Example: a CANCEL arrives during store.load; if store then reports
                        // cancelled and not failed, loadPlaylist records no status and returns
                        // null, and this branch records CANCELLED_LOADING. A load that finished
                        // FRESH is likewise discarded here when cancelRequested is set.
                        persistStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename skips the load; when it was null, the error
                    // broadcast carries no EXTRA_FILENAME.
                    persistStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                persistStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the rest of this branch works on one snapshot even if
                // the static is replaced meanwhile.
                final Playlist sparsePlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                final String playlistId;
                if (sparsePlaylist != null) {
                    playlistId = sparsePlaylist.getId();
                    // Each of the four IDs should name a string-array resource; an absent extra is
                    // read as 0 and passed unchanged to getStringArray.
                    final int filesResourceID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceID =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceID =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: filename "" gives false whatever the flag; filename null with the
                    // flag true gives true, and savePlaylist then records ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (!cancelRequested) {
                        if (sparsePlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field rather than a local so onStartCommand or
                                // onDestroy can cancel it while addTracks or build runs.
                                expander = new PlaylistBuilder(
                                        sparsePlaylist.getId(), sparsePlaylist.getName());
                                if (expander != null) {
                                    final String[] filenames = resources.getStringArray(
                                            filesResourceID);
                                    final String[] titles = resources.getStringArray(
                                            titlesResourceID);
                                    final String[] descriptions = resources.getStringArray(
                                            descriptionsResourceID);
                                    final String[] trackTypes = resources.getStringArray(
                                            trackTypesResourceID);
                                    // The result keeps the sparse playlist's id, name,
                                    // description, metadata, options and settings, and gains
                                    // tracks from the four arrays.
                                    expandedPlaylist = expander.setDescription(sparsePlaylist.getDescription())
                                            .setMetadata(sparsePlaylist.getMetadata())
                                            .setOptions(sparsePlaylist.getOptions())
                                            .setSettings(sparsePlaylist.getSettings())
                                            .addTracks(filenames, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    } else {
                        // Cancelled before building: report and return, so no builder is created
                        // and none of the checks below run.
                        persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sparsePlaylist.getId());
                        return;
                    }
                    // A cancel during building is tested first, so even a non-null result is
                    // discarded and currentPlaylist is left unchanged.
                    if (expander != null && expander.isCancelled()) {
                        persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        persistStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(resultIntent);
                        }
                        // The save runs only after the EXPANDED broadcast is sent and
                        // currentPlaylist already holds the expanded playlist.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Reached when getResources returned null or build produced null.
                        persistStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist to expand, so the error carries neither filename nor
                    // playlist id.
                    persistStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is persisted here and again inside savePlaylist when the inputs are
                // valid; a null playlist or empty filename replaces it with ERROR_SAVING.
                persistStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches work the worker
        // thread is already doing instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            // The storage task is cancelled by setting its state directly, the builder through
            // cancel(); either may be null when no task of that kind has started.
            if (store != null) store.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // The CANCEL intent is still passed to super below and queued, where onHandleIntent
            // does nothing with it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns whatever LOAD, EXPAND or setCurrentPlaylist last stored, or null before any of them.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status written by persistStatus through any context, returning UNKNOWN when no
     * status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                    settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Both helpers read the preference once and compare that single value, so their two tests
     * always see the same status.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist only when the load was neither cancelled nor failed and is fresh
     * enough; otherwise returns null, leaving the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The clock is read before load, so the time spent reading is not counted in the
                // playlist's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: with the default limit of 86,400,000 and a timestamp 90,000,000 ms
                    // before now, the age exceeds the limit and STALE is recorded. A timestamp
                    // later than now gives a negative age, also STALE unless maxAgeMillis is zero
                    // or less.
                    long ageMillis = now - store.timestamp;
                    // A non-positive max age accepts a playlist of any age.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        playlist = store.getPlaylist(this);
                        persistStatus(PlaylistStatus.FRESH);
                    } else {
                        persistStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    persistStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                persistStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                persistStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * On success it records SAVED, broadcasts and returns; rejected input or an IOException falls
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            persistStatus(PlaylistStatus.SAVING);
            // Kept in the field so a CANCEL during the write can mark it; onDestroy leaves it
            // alone while status is SAVING.
            store = new PlaylistStorage(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    persistStatus(PlaylistStatus.SAVED);
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(resultIntent);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else return;
        }
        persistStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError (filename, null);
    }

    /**
     * Updates the field first, then commits synchronously so readStatus elsewhere sees the new
     * value as soon as this returns.
     */
    private void persistStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers persist the failure status before
     * calling this; null arguments are simply left out of the intent.
     */
    private void broadcastError(String filename, String currentPlaylistID) {
        final Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) resultIntent.putExtra(EXTRA_FILENAME, filename);
        if (currentPlaylistID != null)
            resultIntent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistID);
        sendBroadcast(resultIntent);
    }
}
