/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on an IntentService worker thread:
 * load reads a stored playlist and judges its age, expand rebuilds the current playlist with
 * tracks from string-array resources, and save writes it to a file. The static currentPlaylist
 * ties them together: a successful load or expand replaces it, and expand and save read it, so a
 * load or a setCurrentPlaylist call must come first. setStatus persists each status to private
 * preferences for the static polling helpers, and each outcome goes out as a broadcast. CANCEL
 * acts in onStartCommand on the main thread, so the fields it shares with the worker are volatile.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio29059_PlaylistManager extends IntentService {

    /**
     * Holds one "STATUS" entry; the class number in the name keeps this manager's status apart
     * from other manager classes.
     */
    private static final String PREFS_NAME = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager";

    /**
     * LOAD, EXPAND and SAVE are dispatched in onHandleIntent; CANCEL is acted on in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.action.CANCEL";

    /**
     * All carry CATEGORY_DEFAULT. LOADED and SAVED add the filename, NOT_LOADED adds status and
     * filename, EXPANDED adds the playlist id, and ERROR adds the status with any filename or id
     * given.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys carry no class number, unlike the action and broadcast names.
     */
    private static final String EXTRA_FILENAME = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 hours in milliseconds; used when a LOAD intent omits the max-age extra.
     */
    private static final long DEFAULT_MAX_FILE_AGE_MILLISECS = 86400000L;

    /**
     * Static: shared across service instances and exposed through the getter and setter.
     */
    private static Playlist currentPlaylist;
    /**
     * Latest load or save task; written by the worker thread, read on the main thread by
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistStorage loader;
    /**
     * Latest expand builder; it remains set afterwards, so later LOAD and EXPAND checks still see
     * whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL intent sets it and nothing clears it, so every later LOAD or EXPAND in this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirror of the persisted status; broadcastError sends it, so it is set before each error
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio29059_PlaylistManager() {
        // IntentService names its worker thread after this string.
        super("Audio29059_PlaylistManager");
    }

    //-------------------------------------------------------------------------------------------------------------
    // GETTERS
    //-------------------------------------------------------------------------------------------------------------


    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns null unless the file loads and is fresh. The time is taken before loading, so load
     * duration does not count toward age. A maxAge of zero or less disables the age check. A
     * timestamp later than loadTime gives a negative age, which counts as stale. Example: with
     * maxAge 86400000, a file stamped 90000000 ms before loadTime is STALE. If the loader reports
     * cancelled, status stays as the caller set it; if it reports failed, status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Assigned to the field before loading so a CANCEL arriving mid-load marks this object.
        loader = new PlaylistStorage();
        if (loader != null) {
            try {
                // Load time before loading file
                long loadTime = System.currentTimeMillis();

                // Try to set up loader
                loader.load(this, filename);

                // If loading was neither cancelled nor failed
                if (!loader.isCancelled() && !loader.isFailed()) {

                    // Determine file age
                    long age = loadTime - loader.timestamp;

                    // If file age less than maxAge, load the playlist, else indicate expired
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // FRESH is set even if getPlaylist returns null, and the caller then
                        // broadcasts NOT_LOADED.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Must precede the IOException handler because FileNotFoundException is a subclass
                // of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Returns UNKNOWN until a status has been written; only setStatus writes, using name(), so
     * valueOf maps the stored text back to a constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus st = PlaylistStatus.UNKNOWN;

        // Load current status
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            st = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return st;
    }


    /**
     * Lets other code supply the playlist that EXPAND and SAVE act on.
     */
    static void setCurrentPlaylist(Playlist aCurrentPlaylist) {currentPlaylist = aCurrentPlaylist;}

    /**
     * Null playlist, or null or empty filename, goes straight to ERROR_SAVING. SAVING is set
     * first, which also keeps onDestroy from cancelling the save.
     */
    private void savePlaylist(Playlist aPlaylist, String aFilename) {
        if (aPlaylist != null && aFilename != null && !"".equals(aFilename)) {

            // Indicate is about to start saving playlist
            setStatus(PlaylistStatus.SAVING);

            // Initialize loader
            loader = new PlaylistStorage(aPlaylist);
            if (loader != null) {
                try {
                    // An IOException here skips to the failure tail below the catch.
                    loader.save(this, aFilename);

                    // If got this far, saving successful
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast playlist saved
                    Intent intent = new Intent();
                    intent.setAction(Audio29059_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, aFilename);
                    sendBroadcast(intent);
                    // Returning keeps a successful save from reaching the ERROR_SAVING tail.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If got this far, saving file failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        // A null filename simply leaves the filename extra off the error broadcast.
        broadcastError(aFilename, null);
    }

    /**
     * The field is set first, then persisted under "STATUS" so readStatus elsewhere sees it.
     */
    private void setStatus(PlaylistStatus st) {
        this.status = st;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit is synchronous, so the status is stored before any following broadcast;
                // its result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Errors loading or saving.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast error
        Intent intent = new Intent();
        // Receivers tell errors apart only by EXTRA_STATUS, for example ERROR_LOADING or
        // CANCELLED_EXPANDING.
        intent.setAction(Audio29059_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * This and the next two helpers read the persisted value, not the instance field, so they need
     * no running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Example: after LOADING a load ending in STALE leaves STALE stored, so this returns false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus st = readStatus(context);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus st = readStatus(context);
        return st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }


    //-------------------------------------------------------------------------------------------------------------
    // OVERRIDES
    //-------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is not interrupted; other unfinished storage tasks get their state
        // set to CANCELLED directly.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = TaskState.CANCELLED;
            }
        }

        // An unfinished expand is cancelled on every destroy.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Persisted before validating the filename, so an empty one goes LOADING then
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A value of zero or less disables the age check in loadPlaylist.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_FILE_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Evaluated first, so a cancel discards even a successfully loaded playlist; a
                    // cancelled builder from an earlier EXPAND also triggers it.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        // Broadcast list loaded
                        if (playlist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction(Audio29059_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers reading getCurrentPlaylist get
                            // this playlist; status remains FRESH.
                            currentPlaylist = playlist;
                            intent2.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intent2);
                        }
                    } else {
                        // Broadcast playlist not loaded
                        Intent intent2 = new Intent();
                        intent2.setAction(Audio29059_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status may be STALE, NOT_FOUND or ERROR_LOADING. It is FRESH if
                        // getPlaylist returned null, and ERROR_LOADING if the loader failed
                        // without throwing.
                        intent2.putExtra(EXTRA_STATUS, status.name());
                        intent2.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(intent2);
                    }
                } else {
                    // Missing or empty filename: loadPlaylist is never called.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Persisted even if there turns out to be no current playlist.
                setStatus((PlaylistStatus.EXPANDING));
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Absent extras default to 0, and getStringArray throws
                    // Resources.NotFoundException for an id naming no resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String freeSpaceFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // An absent filename extra is null, and !"".equals(null) is true, so with the
                    // flag set savePlaylist runs and reports ERROR_SAVING.
                    boolean shouldSaveToFreeSpaceFileName = !"".equals(freeSpaceFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


                    // Checked only before building; nulling the playlist keeps anything from being
                    // published.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        // Load resources
                        Resources resources = getResources();
                        if (resources != null) {
                            // Id and name go to the constructor; the remaining fields are copied
                            // through the setters and tracks come from the four resource arrays.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {

                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Only the local changes; currentPlaylist is untouched unless
                                // expansion succeeds.
                                playlist = expander.setDescription(playlist.getDescription())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setCurrentIndex(playlist.getCurrentIndex())
                                        .setCurrentPosition(playlist.getCurrentPosition())
                                        .addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // This status can only come from the early cancel branch of this same intent,
                    // since EXPANDING was set at its start, so the cancel is reported once.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before expanding.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {

                        // Indicate successful expansion
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast list expanded
                        if (playlist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction(Audio29059_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before broadcasting, as in LOAD.
                            currentPlaylist = playlist;
                            intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(intent2);
                        }

                        // Follows the EXPANDED broadcast; status then passes through SAVING to
                        // SAVED or ERROR_SAVING.
                        if (shouldSaveToFreeSpaceFileName) {
                            savePlaylist(playlist, freeSpaceFilename);
                        }

                    } else {
                        // With both cancel cases handled above, any null playlist here is reported
                        // as an expansion error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist, so the error broadcast has neither a filename nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist repeats SAVING and then sets SAVED or ERROR_SAVING.
                setStatus((PlaylistStatus.SAVING));
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled by onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread for each incoming intent, so CANCEL reaches a task already running
     * on the worker. CANCEL is still handed to super and queued, where onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Set first so LOAD or EXPAND code that checks the flag sees the cancel even
                // before its task object exists.
                cancelled = true;

                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Requests the service stop, which leads to onDestroy cancelling unfinished tasks.
                stopSelf();
            }
        }

        // super queues the intent for onHandleIntent and supplies the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

}
