/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * reports each outcome as a broadcast, and records progress as a status name in shared
 * preferences. A LOAD reads a stored playlist through PlaylistStorage and accepts it only when it
 * is young enough. An EXPAND rebuilds the current playlist with tracks taken from four
 * string-array resources through PlaylistBuilder, and can then save it. A SAVE writes the current
 * playlist to a named file. The playlist lives in a static field shared with callers through the
 * static accessors, while a CANCEL intent is acted on when it arrives rather than in queue order.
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

public class Audio29063_PlaylistManager extends IntentService {

    /**
     * Each action string carries this manager's own prefix, and onHandleIntent matches it exactly,
     * so an intent built with another prefix falls through every branch.
     */
    public static final String ACTION_LOAD =
            "com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.action.CANCEL";

    /**
     * All result broadcasts are sent with CATEGORY_DEFAULT, and receivers tell them apart by these
     * action strings.
     */
    public static final String BROADCAST_PREFIX =
            "com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Unlike the actions, the extra keys have no manager-specific part, so the same key strings
     * appear in both manager classes.
     */
    public static final String EXTRA_FILENAME =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
    /**
     * 1000 × 3600 × 24 = 86,400,000 ms, used as the maximum age when a LOAD intent carries no
     * EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long ONE_DAY = 1000L * 3600 * 24;
    /**
     * A value of zero or less turns the age check in loadPlaylist off, so any stored copy counts
     * as fresh.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four resource ids default to 0 when absent from the intent.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Status is stored in this preferences file under the key STATUS as the enum constant's name.
     */
    private static final String PREFERENCES_IDENTIFIER =
            "com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager";
    private static final String PREFERENCES_IDENTIFIER_STATUS = "STATUS";

    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelRequested;
    /**
     * Holds the most recent storage task so that a cancel or onDestroy can reach it; each load and
     * each save replaces it with a new instance.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistBuilder playlistExpander;
    /**
     * In-memory copy of the status that setStatus also persists, and the value broadcastError puts
     * in EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives any one service instance; EXPAND and SAVE both work on
     * whatever it holds when they start.
     */
    private static Playlist currentPlaylist;

    /**
     * The name given to the superclass becomes the name of the worker thread.
     */
    public Audio29063_PlaylistManager() {
        super("Audio29063_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the stored copy is fresh. Otherwise returns null and leaves the
     * reason in status: STALE, NOT_FOUND or ERROR_LOADING, which also covers the store reporting
     * an error without throwing; a cancellation leaves LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {

        Playlist loadedPlaylist = null;

        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {

            try {
                // The clock is read before the load begins, so the age is measured from the start
                // of the request, not from its end.
                long current = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Example: a timestamp 2 hours old gives an age of 7,200,000 ms, which is
                    // within ONE_DAY, so the result is FRESH; a timestamp in the future gives a
                    // negative age and the result is STALE.
                    long playlistAge = (current - playlistStore.timestamp);
                    if (maxAgeMilliseconds <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMilliseconds)) {
                        loadedPlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            }  catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Reads the persisted status so that any component can poll it without binding. It gives
     * UNKNOWN when nothing has been written yet, and valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus statusCopy = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_IDENTIFIER,
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFERENCES_IDENTIFIER_STATUS)) {
            statusCopy = PlaylistStatus.valueOf(preferences.getString(PREFERENCES_IDENTIFIER_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return statusCopy;
    }

    /**
     * Lets callers replace the shared playlist that a later EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and goes straight to
     * ERROR_SAVING with an error broadcast; the broadcast includes the filename only when it is
     * not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean savingDone = false;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) {
                return;
            }

            try {
                // An IOException here leaves savingDone false, so the code below records
                // ERROR_SAVING.
                playlistStore.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                savingDone = true;

                // The broadcast goes out after SAVED is stored, so a receiver that calls
                // readStatus sees SAVED.
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (!savingDone) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set first and then the value is committed. commit() writes synchronously, so
     * readStatus in another component sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus nextStatus) {
        status = nextStatus;
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_IDENTIFIER,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_IDENTIFIER_STATUS, nextStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is copied from the status field, so each caller sets the failing or cancelled
     * status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * These helpers read the persisted value, which stays as last written until the next
     * setStatus, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus dataStatus = readStatus(contextWrapper);
        return (dataStatus == PlaylistStatus.LOADING || dataStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus dataStatus = readStatus(contextWrapper);
        return (dataStatus == PlaylistStatus.SAVING || dataStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Storage is cancelled by writing its state field directly, and the builder through cancel();
     * each is touched only while it is pending or running.
     */
    @Override
    public void onDestroy() {
        // a running save is left to finish
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread for one intent at a time, in arrival
        // order.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see a load under
                // way at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
                Playlist playlistLoaded = null;
                if (filename != null && !"".equals(filename)) {
                    playlistLoaded = loadPlaylist(filename, maxAgeMillis);
                    // A builder left over from an earlier EXPAND on this instance also counts here
                    // if it was cancelled.
                    if (cancelRequested || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlistLoaded != null) {
                            //broadcast successful load
                            if (playlistLoaded != null) {
                                Intent intentToBroadcast = new Intent();
                                intentToBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on a successful load; a
                                // stale, missing or failed load keeps the previous one.
                                currentPlaylist = playlistLoaded;
                                intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(intentToBroadcast);
                            }
                        } else {
                            //broadcast unsuccessful load
                            Intent intentToBroadcast = new Intent();
                            intentToBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Receivers get the status that loadPlaylist left behind, for example
                            // STALE when the stored copy is older than the maximum age.
                            intentToBroadcast.putExtra(EXTRA_STATUS, status.name());
                            intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intentToBroadcast);
                        }
                    }

                } else {
                    // A missing or empty filename is reported as a load error, without touching
                    // storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // The shared playlist is read once here, so a setCurrentPlaylist call made during
                // the build does not change which playlist is expanded.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = currentPlaylist;
                String playlistId = null;
                if (playlistToExpand != null) {
                    playlistId = playlistToExpand.getId();
                    final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test when the flag is set, and savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean saveAfterExpanding = ("".equals(filename) == false
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist playlistExpanded = null;

                    // A cancel that arrived before building starts is reported here, with the
                    // playlist id, and nothing is built.
                    if (cancelRequested) {
                        playlistExpanded = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before the build so that
                            // onStartCommand or onDestroy can cancel it midway.
                            playlistExpander = new PlaylistBuilder(playlistToExpand.getId(),
                                    playlistToExpand.getName());
                            if (playlistExpander != null) {
                                // getStringArray throws Resources.NotFoundException for an id it
                                // cannot resolve, such as the 0 used when an extra is missing.
                                final String[] files = resources.getStringArray(filesArrayResId);
                                final String[] titles = resources.getStringArray(titlesArrayResId);
                                final String[] descriptions = resources.getStringArray(descriptionsArrayResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
                                // The rebuilt playlist keeps the id, name, description, author,
                                // language and category of the current one, plus the tracks added
                                // from the four arrays.
                                final Playlist builtPlaylist = playlistExpander
                                        .setDescription(playlistToExpand.getDescription())
                                        .setAuthor(playlistToExpand.getAuthor())
                                        .setLanguage(playlistToExpand.getLanguage())
                                        .setCategory(playlistToExpand.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                                playlistExpanded = builtPlaylist;
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // the cancellation was already reported above
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlistExpanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            //broadcast successful expansion
                            if (playlistExpanded != null) {
                                Intent intentToBroadcast = new Intent();
                                intentToBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast, so a
                                // receiver that calls getCurrentPlaylist gets the expanded one.
                                currentPlaylist = playlistExpanded;
                                intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.getId());
                                sendBroadcast(intentToBroadcast);
                            }
                            // The save runs after the expansion broadcast, so the status moves
                            // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlistExpanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // EXPAND with no current playlist fails at once, and the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored even when savePlaylist then rejects its inputs and overwrites
                // it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // already handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent is delivered, before the superclass queues it, so a
     * CANCEL reaches a task already running on the worker. The cancelRequested flag is never reset
     * here, so any LOAD or EXPAND this instance handles afterwards is reported as cancelled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which applies its own cancellation
                // checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
