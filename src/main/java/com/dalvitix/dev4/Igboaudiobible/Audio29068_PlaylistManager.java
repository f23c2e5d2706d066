/*
 * Runs load, expand and save requests for a playlist on the IntentService worker thread, one
 * intent at a time, and reports each outcome as a broadcast. A LOAD reads a stored playlist into
 * the shared static currentPlaylist. An EXPAND rebuilds currentPlaylist with tracks taken from
 * string-array resources and can then save it. A SAVE writes currentPlaylist to a file, so EXPAND
 * and SAVE depend on an earlier LOAD or setCurrentPlaylist. Each status change is kept in a field
 * and in SharedPreferences, so the static helpers can report progress, and a CANCEL intent takes
 * effect in onStartCommand before it is queued.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio29068_PlaylistManager extends IntentService {
    /**
     * Static so the playlist outlives each service instance; a successful LOAD or EXPAND sets it,
     * as does setCurrentPlaylist, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Storage task of the latest load or save; volatile because onStartCommand and onDestroy, on
     * the main thread, mark it cancelled while the worker thread may be using it.
     */
    private volatile PlaylistStorage playlistStorage;
    /**
     * Builder of the latest EXPAND, kept in a field so a CANCEL or onDestroy on the main thread
     * can cancel it.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set only by a CANCEL intent and never cleared, so after one every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Mirror of the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it to tell receivers the outcome.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio29068_PlaylistManager() {
        super("Audio29068_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load succeeds and is fresh enough, else null with
     * the reason left in status. Example: with a max age of 86,400,000 ms, a file stamped
     * 90,000,000 ms before now gives STALE and null; a stamp later than now gives a negative age
     * and is also STALE; a max age of 0 or less skips the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;

        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // Taken before the load, so the time spent loading does not add to the file's age.
                long now = System.currentTimeMillis();
                playlistStorage.load(Audio29068_PlaylistManager.this, filename);
                // On a cancelled load this returns null and leaves the status as the caller set
                // it; a failed load sets ERROR_LOADING.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    long age = now - playlistStorage.timestamp;
                    if (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStorage.getPlaylist(Audio29068_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status setStatus last committed, from any context, so other components can poll
     * progress without binding; UNKNOWN when nothing is stored. valueOf needs the stored text to
     * be a PlaylistStatus constant name, which is how setStatus writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Same preferences file and mode as setStatus; the two names must stay equal or reads see
        // UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager",0);
        if (prefs != null) {
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
     * filename, or an IOException from save leave saveSuccessful false, which ends in ERROR_SAVING
     * and an ERROR broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saveSuccessful = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage != null) {
                try {
                    // SAVED is set only after save returns without throwing.
                    playlistStorage.save(Audio29068_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saveSuccessful = true;

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        if (!saveSuccessful) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and persists the same name under "STATUS"; commit writes synchronously, so
     * a readStatus call right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager",0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends an ERROR broadcast whose STATUS extra is the current status, so callers set the
     * specific error status first; filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * These three static checks read the persisted status, so they reflect what the service last
     * committed even when no instance is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A storage task is left alone while SAVING, so stopping the service does not mark a save
        // cancelled; a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the worker thread for each queued intent in turn; a null intent or an unknown action
     * does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                // Max age defaults to 24*60*60*1000 = 86,400,000 ms, one day; passing 0 or less
                // accepts a file of any age.
                final long maxAgeInMillisecs = intent.getLongExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",24*60*60*1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillisecs);
                    // Checked after loadPlaylist returns: a CANCEL flag, a storage task marked
                    // cancelled or a cancelled expander makes the load report CANCELLED_LOADING
                    // instead of a result.
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            playlist = loadedPlaylist;
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before sending, so receivers that
                                // call getCurrentPlaylist see the loaded playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty filename is reported as ERROR_LOADING without touching
                    // storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the playlist already in memory; with none it ends in
                // ERROR_EXPANDING with no id in the broadcast.
                playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each id must name a string array; the four arrays go together to addTracks
                    // as filenames, titles, descriptions and track types.
                    final int filesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",0);
                    final int titlesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",0);
                    final int descriptionsResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
                    final int timeTypesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
                    final String filename2 = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");

                    // Saving needs the flag set and a filename that is not empty; a null filename
                    // passes this check and then fails in savePlaylist as ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename2) && intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A CANCEL received before this point stops the expand here, before any
                    // builder is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder starts from the old id and name, then setId replaces the
                            // id with the old playlist's folder value.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(timeTypesResId);

                                playlist = playlistExpander
                                        .setId(playlist.getFolder())
                                        .setDefaultLanguage(playlist.getDefaultLanguage())
                                        .setDefaultCopyright(playlist.getDefaultCopyright())
                                        .setDefaultArtist(playlist.getDefaultArtist())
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

                    // Cancellation is checked before the result, so a cancelled expand reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the PLAYLIST_EXPANDED broadcast, which
                            // carries the new id.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs after the broadcast, so receivers see EXPANDED first and then SAVED
                        // or an ERROR.
                        if (saveAfterExpanding) savePlaylist(playlist, filename2);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.SAVE".equals(action)) {
                // Set before savePlaylist checks its inputs, so the status reads SAVING until
                // ERROR_SAVING replaces it when they are invalid.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, whereas onHandleIntent would reach CANCEL
        // only after earlier work; so the flags take effect while a load or expand is still
        // running.
        if (intent != null && "com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStorage != null) playlistStorage.state = TaskState.CANCELLED;
            if (playlistExpander != null) playlistExpander.cancel();
            // stopSelf leads to onDestroy, which cancels whatever task is still pending or
            // running.
            stopSelf();
        }
        // super still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
