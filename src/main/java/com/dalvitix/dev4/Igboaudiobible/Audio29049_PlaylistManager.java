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
 * Manages a playlist, including loading playlists from a file and saving playlists to a
 * file.
 */
public class Audio29049_PlaylistManager extends IntentService {

    // Current playlist
    private static Playlist currentPlaylist;

    // Current status of the playlist
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // For saving/loading
    private volatile PlaylistStorage storage;

    // For adding and configuring items
    private volatile PlaylistBuilder expander;

    // If received ACTION_CANCEL
    private volatile boolean cancelled;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Action strings use this class's own prefix, while the extra keys are shared with the
            // other PlaylistManager service.
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.LOAD".equals(action)) {
                handleActionLoad(intent);

            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.EXPAND".equals(action)) {
                handleActionExpand(intent);

            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.SAVE".equals(action)) {
                handleActionSave(intent);

            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    // =============================================================================================
    // Service Lifecycle Callbacks

    public Audio29049_PlaylistManager() {
        // The name labels the single worker thread that runs onHandleIntent, one intent at a time
        // in arrival order.
        super("Audio29049_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches the operation the
     * worker thread is still running; hence the volatile fields.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // Cancel request received
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing here clears the flag, so every later LOAD or EXPAND handled by this
                // instance takes its cancelled branch.
                cancelled = true; // flag

                // Cancel storage in progress
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }

                // Cancel expanding in progress
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Cancel storage if in progress
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
            // While status is SAVING the storage is not cancelled here, so a save in progress is
            // not interrupted by destruction.
            storage.state = TaskState.CANCELLED;
        }

        // Cancel expanding if in progress
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // =============================================================================================
    // Actions

    private void handleActionLoad(Intent intent) {
        // Set status
        setStatus(PlaylistStatus.LOADING);

        final String filename =
                intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");

        // Check for maximum age in msec for the file to load
        final long maxAgeMillisecs =
                intent.getLongExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

        // Needs a non-empty filename, else ERROR_LOADING. Without the extra the max age is
        // 86400000 ms (24 hours); 0 or less turns the age check off.
        if (filename != null && !"".equals(filename)) {
            // Load playlist, if below max age (if specified)
            final Playlist loaded =
                    loadPlaylist(filename, maxAgeMillisecs);

            // No more service processes if cancelled
            if (cancelled || (storage != null && storage.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                // Cancellation wins over a successful load: the loaded playlist is dropped and
                // never becomes current.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Broadcast if loaded
            if (loaded != null) {
                // Broadcast that the playlist was loaded
                if (loaded != null) {
                    // The playlist becomes current before PLAYLIST_LOADED is sent, so receivers
                    // calling getPlaylist() see it.
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Add as current playlist in the playlist manager
                    currentPlaylist = loaded;

                    loadedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(loadedIntent);
                }

                // Playlist not loaded, broadcasts cannot load playlist
            } else {
                // Broadcast PLAYLIST_NOT_LOADED
                final Intent notLoadedIntent = new Intent();
                notLoadedIntent
                        .setAction("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                notLoadedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                notLoadedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(notLoadedIntent);
            }

        } else {
            // Error status
            setStatus(PlaylistStatus.ERROR_LOADING); // bad filename
            broadcastError(filename, null);
        }
    }

    /**
     * Expands the current playlist with items from the string array resources given in the
     * intent.
     */
    private void handleActionExpand(Intent intent) {

        // Set expanding status
        setStatus(PlaylistStatus.EXPANDING);

        // Read once into a local, since setPlaylist or another handler can replace the static
        // field during expansion.
        final Playlist playlist = currentPlaylist;

        // No playlist!
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }

        // Playlist ID
        final String errID = playlist.getId();

        // Resource IDs for item properties
        final int filesResId =
                intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);

        // Each resource-ID extra defaults to 0 when absent. All four must name string-array
        // resources, as getStringArray throws Resources.NotFoundException for an unknown ID.
        final int titlesResId =
                intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);

        final int descriptionsResId =
                intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

        final int trackTypesResId =
                intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

        // Additional extras
        final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
        // A null filename passes this test, so SAVE_AFTER_EXPANDING without FILENAME ends in
        // savePlaylist's ERROR_SAVING.
        final boolean save =
                !"".equals(filename) &&
                        intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

        // Resources
        Resources res;

        // Expanded playlist
        Playlist expanded = null;

        // Can the playlist be expanded? - not cancelled, playlist not null
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;

        } else if (playlist == null) {

            expanded = null;

        } else if ((res = getResources()) != null) {

            // Get playlist builder
            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());

            // The builder lives in a field, not a local, so onStartCommand and onDestroy can
            // cancel it while it builds.
            if (expander != null) {
                // Retrieve string resource arrays
                final String[] filenames = res.getStringArray(filesResId);
                final String[] titles = res.getStringArray(titlesResId);
                final String[] descriptions = res.getStringArray(descriptionsResId);
                // The current items, index, position and play mode go into the builder before
                // addItems adds the resource items.
                final String[] trackTypes = res.getStringArray(trackTypesResId);

                // Build playlist
                expanded = expander.setTracks(playlist.getTracks())
                        .setCurrentIndex(playlist.getCurrentIndex())
                        .setCurrentPosition(playlist.getCurrentPosition())
                        .setPlaylistMode(playlist.getPlaylistMode())
                        .addTracks(filenames, titles, descriptions, trackTypes)
                        .build();
            }
        }

        // No more service processes
        if (expander != null && expander.isCancelled()) {
            // A builder cancelled during build discards its result; currentPlaylist keeps the
            // unexpanded playlist.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, errID);
            return;
        }
        // Broadcast if playlist was expanded
        if (expanded != null) {

            // Expanded
            setStatus(PlaylistStatus.EXPANDED);

            // Broadcast that the playlist was expanded
            if (expanded != null) {
                // currentPlaylist is replaced before PLAYLIST_EXPANDED is sent, so receivers
                // reading getPlaylist() get the expanded one.
                final Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Set as current playlist
                currentPlaylist = expanded;

                // Add extras
                loadedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

                // Broadcast
                sendBroadcast(loadedIntent);
            }

            // Save if successfully expanded and desired
            if (save) {
                savePlaylist(expanded, filename);
            }

        } else {
            // Error status
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, errID);
        }

    }

    private void handleActionSave(Intent intent) {
        // Set saving status
        setStatus(PlaylistStatus.SAVING);

        // Save the current playlist
        savePlaylist(currentPlaylist,
                intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME"));
    }

    // =============================================================================================
    // Helper methods

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        boolean checkAge = maxAgeMillisecs > 0;

        // Reset defaults
        Playlist loaded = null;

        // Load playlist from storage
        storage = new PlaylistStorage();

        // Storage is kept in the field so a CANCEL or onDestroy can reach it during the load.
        if (storage != null) {
            try {

                // Timestamp of request
                final long curTimestamp = System.currentTimeMillis();

                // Open file
                storage.load(this, filename);

                // Cancelled or failed
                if (storage.isCancelled() ||
                        storage.isFailed()) {
                    // Returns null; a plain failure is recorded as ERROR_LOADING, while a
                    // cancellation is recorded by the caller.
                    if (!storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return loaded; // null
                }

                // If checking age, compare timestamps to check if below max age
                if (checkAge) {
                    // Age of the playlist in milliseconds
                    final long playlistAge =
                            curTimestamp - storage.timestamp;

                    // Check age
                    if (playlistAge < 0 || playlistAge > maxAgeMillisecs) {
                        // Age runs from the request time taken before load. With the max at
                        // 86400000 and a file timestamp 90000000 ms earlier, the result is STALE.
                        // A timestamp after the request gives a negative age, also STALE.
                        setStatus(PlaylistStatus.STALE);

                        return loaded; // null

                    } else {
                        // loaded the playlist below max age!
                        loaded = storage.getPlaylist(this);

                        // Loaded
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    loaded = storage.getPlaylist(this);

                    // Loaded
                    setStatus(PlaylistStatus.FRESH);
                }

            } catch (FileNotFoundException e) {

                // Must precede the IOException catch: FileNotFoundException is its subclass, and
                // the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Saves the playlist to the file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips saving and ends in
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set saving status
            setStatus(PlaylistStatus.SAVING);

            // Storage for the playlist
            storage = new PlaylistStorage(playlist);

            if (storage == null) {
                return;
            }
            try {
                // With status SAVING, onDestroy leaves this storage alone; only a CANCEL through
                // onStartCommand sets its cancelReason.
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast that playlist was saved
                Intent intent = new Intent();
                intent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Error status
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the SharedPreferences copy in step; commit() writes synchronously, so
     * getStatus sees the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus s) {
        // Update status
        this.status = s;

        // Write status to SharedPreferences
        SharedPreferences sp =
                getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor sped = sp.edit();
            if (sped != null) {
                sped.putString("STATUS", s.name());
                sped.commit();
            }
        }
    }

    /**
     * @param filename   filename, if loading or saving
     * @param playlistId playlist ID, if expanding
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Gets the playlist status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the persisted copy, so any component with a context can ask, even with the service
        // stopped; UNKNOWN when nothing was stored.
        PlaylistStatus s = PlaylistStatus.UNKNOWN; // default

        // Read status from SharedPreferences
        SharedPreferences sp =
                context.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant; setStatus only stores name() values.
            s = PlaylistStatus.valueOf(
                    sp.getString("STATUS", s.name()));
        }
        return s;
    }

    /**
     * Checks if the playlist is expanding.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the playlist is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if the playlist is saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        // Static, so all instances of this service in the process share one playlist, and it
        // outlives each instance.
        return currentPlaylist;
    }

    /**
     * Sets the playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the playlist that EXPAND and SAVE use next; no status is written or broadcast.
        currentPlaylist = playlist;
    }

}
