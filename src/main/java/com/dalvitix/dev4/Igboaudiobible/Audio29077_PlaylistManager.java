/*
 * Loads, expands and saves one in-memory playlist in response to LOAD, EXPAND, SAVE and CANCEL
 * intents, and reports each outcome by broadcast. onHandleIntent runs each queued intent on the
 * IntentService worker thread and picks a path by action. LOAD goes through loadPlaylist. EXPAND
 * merges four resource string arrays into the current playlist through a PlaylistBuilder and can
 * then chain into savePlaylist. SAVE writes the current playlist to a file. Every step records a
 * PlaylistStatus through setStatus, which keeps it in a volatile field and in SharedPreferences so
 * that the static readStatus helpers can query it; CANCEL is acted on in onStartCommand, which
 * flags the instance and cancels the nested storage or builder task.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio29077_PlaylistManager extends IntentService {

    /**
     * Storage task for the latest load or save, replaced by each call to loadPlaylist or
     * savePlaylist. It is volatile because onStartCommand and onDestroy read it on the main thread
     * while the worker thread uses it.
     */
    private volatile PlaylistStorage playlistStorage;
    /**
     * Builder for the latest expansion. It is not cleared afterwards, so a later LOAD on the same
     * instance still checks its cancelled flag.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * In-memory copy of the status, mirrored to SharedPreferences by setStatus; each new service
     * instance starts at UNKNOWN here even though the stored value may differ.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand on a CANCEL intent and never cleared in this class, so every
     * later LOAD or EXPAND handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives a service instance. It stays null until a LOAD or EXPAND
     * succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;


    public Audio29077_PlaylistManager() {
        // The name given to super becomes the name of the worker thread that runs onHandleIntent.
        super("Audio29077_PlaylistManager");
    }


    /** Gets the current playlist.
     *  @return Returns the current playlist or null if no playlist has been loaded. */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Loads the specified playlist from local storage unless it's stale.
     * @param filename The name of the file the playlist was stored in.
     * @param maxAgeInMillisecs The maximum age the playlist can be before it's considered stale.
     *                          Values of 0 or less mean the playlist can't be stale.
     * @return Returns the loaded Playlist object or null if an error was encountered
     *         or the playlist was stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        // Stays null on every path except a fresh, successful load; callers use the status set
        // here to tell the failure cases apart.
        Playlist result = null;

        // A new storage object for each load, so onStartCommand and onDestroy cancel the one now
        // running rather than an earlier one.
        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // Sampled before load so that age is measured from the start of the request. For
                // example, with a timestamp 1,000 ms before timeNow and a one-day limit, the age
                // is 1,000 and the data is fresh.
                long timeNow = System.currentTimeMillis();

                playlistStorage.load(this, filename);
                // If open failed, the status becomes ERROR_LOADING; if it was cancelled, the status
                // stays LOADING. Either way null is returned.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    // Check the age of the file.
                    long dataAgeInMillisecs = (timeNow - playlistStorage.timestamp);
                    // NOTE: maxAgeInMillisecs <= 0 signifies age isn't checked.
                    if (maxAgeInMillisecs > 0
                        && (dataAgeInMillisecs < 0 || dataAgeInMillisecs > maxAgeInMillisecs)) {

                        // A negative age means the stored timestamp lies ahead of the clock, and
                        // that also counts as stale. For example, with maxAge 86,400,000 and an
                        // age of 90,000,000 the status is STALE and the result stays null.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // File isn't stale so load it.
                        result = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }


    /** @return Returns the persisted status or PlaylistStatus.UNKNOWN
     *  if the status can't be determined. */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Returned when no status has ever been written to the preferences.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Get PlaylistManager's SharedPreferences.
        SharedPreferences pref = contextWrapper.getSharedPreferences(
            "com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager", Context.MODE_PRIVATE);

        // Reads the same preferences file and key that setStatus writes, so this reflects the last
        // status stored by any instance, even one that has since stopped.
        if (pref != null && pref.contains("STATUS")) {
            String status = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws if the stored name matches no constant, so renaming a
            // PlaylistStatus constant breaks statuses that were already stored.
            result = PlaylistStatus.valueOf(status);
        }

        return result;
    }


    /** Sets the current playlist. */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Writes the playlist and moves the status to SAVING, then to SAVED or ERROR_SAVING,
     * broadcasting PLAYLIST_SAVED with the filename or an ERROR. A null playlist or a null or
     * empty filename fails before storage is created, for example a SAVE sent before any playlist
     * was loaded.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcastError puts the status field into the intent, so setStatus has to run first
            // for the broadcast to carry ERROR_SAVING.
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);

            // Assigning the field lets onDestroy see this save; while status is SAVING, onDestroy
            // leaves the task running.
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage != null) {
                try {
                    // Save to local storage
                    playlistStorage.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver calling
                    // isSavingOrExpanding gets false.
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast result
                    Intent intent = new Intent();
                    intent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }


    // Persists to local storage the current status of the service.
    private void setStatus(PlaylistStatus status) {
        // Persist new status in memory
        this.status = status;

        // Get PlaylistManager's SharedPreferences.
        SharedPreferences prefs = getSharedPreferences(
            "com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Persist new status to local storage
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                // commit writes synchronously on the calling thread, so the status is already
                // stored when the broadcast that usually follows is sent, and receivers reading
                // readStatus see it.
                prefsEditor.commit();
            }
        }
    }


    /**
     * Sends an ERROR broadcast carrying the current status name. The filename and playlist-id
     * extras are added only when non-null: LOAD failures pass only the filename, EXPAND failures
     * only the id, and EXPAND with no current playlist passes neither.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the field rather than a parameter, so every caller sets the failure status before
        // calling.
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        
        if (filename != null) {
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        
        if (playlistID != null) {
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }

        sendBroadcast(intent);
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the stored status rather than the in-memory field, so code outside the service can
        // call it without a service instance.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // The stored status persists, so this stays true if an instance stops while LOADING or
        // EXPANDING without a later setStatus.
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // If we're saving we'll let it continue in background.
        if (status != PlaylistStatus.SAVING) {
            // Stop service's nested playlist storage service (if any)
            if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
                // The task is cancelled by writing its state directly; loadPlaylist checks
                // isCancelled once load returns.
                playlistStorage.state = TaskState.CANCELLED;
            }
        }

        // Stop service's nested playlist expander service (if any)
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // Unlike the storage task, the expander is cancelled whatever the current status.
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Holds the loaded or expanded result; null means nothing usable was produced.
        Playlist playlist;

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.LOAD".equals(action)) {
                // Stored before any work, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                // When the extra is absent the maximum age is one day, DateUtils.DAY_IN_MILLIS,
                // that is 86,400,000 ms.
                long maxAgeInMillisecs = intent.getLongExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", (DateUtils.DAY_IN_MILLIS * 1));

                // Load in background thread
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    // loadPlaylist leaves its outcome in status; the branches below only choose
                    // which broadcast to send.
                    playlist = loadPlaylist(filename, maxAgeInMillisecs);

                    // Broadcast result.
                    if (cancelled
                            || (playlistStorage != null && playlistStorage.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {

                        // Cancellation wins even when the load returned a playlist: the result is
                        // dropped and currentPlaylist keeps its old value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here tells receivers why nothing loaded: STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        intent2.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                        intent2.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    } else if (playlist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);

                        // Save loaded playlist in memory
                        setCurrentPlaylist(playlist);

                        intent2.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    }
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.EXPAND".equals(action)) {
                // Stored first, so isExpanding, isLoadingOrExpanding and isSavingOrExpanding all
                // report true while building.
                setStatus(PlaylistStatus.EXPANDING);
                playlist = null;

                // Get playlist that'll be expanded
                Playlist playlistToExpand = getCurrentPlaylist();

                if (playlistToExpand != null) {
                    // Captured before building, so error broadcasts name the playlist that was
                    // being expanded.
                    String originalPlaylistID = playlistToExpand.getId();
                    int filesID = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesID = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsID = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesID = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                    // A save needs the flag set and a filename other than "". A null filename
                    // passes this test because "".equals(null) is false, and savePlaylist then
                    // rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)
                        && intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // Load arrays of metadata into memory and expand playlist
                    if (cancelled) {
                        // Checked before any resources are read, so a CANCEL that arrives first
                        // skips the build entirely.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    }
                    else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder starts from the current playlist's id and name. Its
                            // existing tracks are set first, and addTracks is then applied with
                            // the four resource arrays.
                            playlistExpander = new PlaylistBuilder(
                                playlistToExpand.getId(), playlistToExpand.getName());

                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesID);
                                String[] titles = res.getStringArray(titlesID);
                                String[] descriptions = res.getStringArray(descriptionsID);
                                String[] types = res.getStringArray(typesID);

                                playlist = playlistExpander

                                    .setName(playlistToExpand.getName())
                                    .setDescription(playlistToExpand.getDescription())
                                    .setCategory(playlistToExpand.getCategory())
                                    .setTracks(playlistToExpand.getTracks())

                                    .addTracks(files, titles, descriptions, types)
                                    .build();
                            }
                        }
                    }

                    // Broadcast result.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation was already reported above.
                    }
                    else if ((playlistExpander != null && playlistExpander.isCancelled())) {
                        // The builder was cancelled from onStartCommand or onDestroy while
                        // building.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistID);
                    }
                    else if (playlist == null) {
                        // Reached when there are no resources or no builder, or when build
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistID);
                    }
                    else {
                        // Broadcast success.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent newIntent = new Intent();
                            newIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Save expanded playlist in memory
                            setCurrentPlaylist(playlist);

                            // The id comes from the built playlist, which was seeded with the id
                            // of the original.
                            newIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(newIntent);
                        }

                        // Save freshly expanded playlist to file.
                        if (saveAfterExpanding) {
                            // Runs on the same worker thread after the EXPANDED broadcast. Its own
                            // setStatus calls replace EXPANDED with SAVING and then SAVED or
                            // ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                }
                else {
                    // EXPAND with no current playlist, for example before any LOAD, reports
                    // ERROR_EXPANDING with neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again for valid input, or replaces it with ERROR_SAVING
                // when there is no playlist or no filename.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlistToSave = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");

                savePlaylist(playlistToSave, filename);
            }
            else if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
        // works through a queue. Checking CANCEL here lets it reach a task that is already in
        // progress.
        if (intent != null && "com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            // Stop service's nested playlist storage service (if any)
            if (playlistStorage != null) {
                playlistStorage.state = TaskState.CANCELLED;
            }

            // Stop service's nested playlist expander service (if any)
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // stopSelf() with no start id stops the service even with intents still queued, which
            // leads to onDestroy.
            stopSelf();
        }

        // super still queues the CANCEL intent, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
