/*
 * Handles queued load, expand and save requests for a playlist on the IntentService worker thread,
 * one intent at a time, and announces each result by broadcast. LOAD fills the shared static
 * currentPlaylist from a stored file. EXPAND rebuilds that playlist with tracks from string-array
 * resources and may save it. SAVE writes it to a file, so EXPAND and SAVE need an earlier LOAD or
 * setCurrentPlaylist. Every status is written to a field and to SharedPreferences so the static
 * helpers can report progress, and CANCEL is acted on in onStartCommand rather than waiting in the
 * queue.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio29069_PlaylistManager extends IntentService {
    /**
     * Static so it survives across service instances; written by a successful LOAD or EXPAND and
     * by setCurrentPlaylist, read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Current load or save task; volatile since the main thread (onStartCommand, onDestroy) marks
     * it cancelled while the worker thread runs it.
     */
    private volatile PlaylistStorage playlistStorage;
    /**
     * Builder of the latest EXPAND, held so the main thread can cancel it.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Only CANCEL sets it and nothing resets it, so every later LOAD or EXPAND on this instance is
     * treated as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Last value given to setStatus; used as the STATUS extra in error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio29069_PlaylistManager() {
        super("Audio29069_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the stored playlist only if loading succeeds and it is within the age limit,
     * otherwise null with status holding the reason. Example: limit 86,400,000 ms and file stamped
     * 90,000,000 ms ago gives STALE; a stamp in the future makes age negative and also STALE; a
     * limit of 0 or less turns the check off.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;

        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // Read before loading so load time is not counted in the age.
                long now = System.currentTimeMillis();
                playlistStorage.load(Audio29069_PlaylistManager.this, filename);
                // If the load was cancelled, null is returned and the status stays as the caller
                // set it; a failed load sets ERROR_LOADING.
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    long age = now - playlistStorage.timestamp;
                    if (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStorage.getPlaylist(Audio29069_PlaylistManager.this);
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
     * Returns the status last committed by setStatus, readable from any context without binding,
     * or UNKNOWN if none is stored. valueOf only accepts a PlaylistStatus constant name, which is
     * the form setStatus stores.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Must match the file name and mode used in setStatus, or reads fall back to UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager",0);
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
     * Stores the playlist and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
     * filename, or an IOException all keep saveSuccessful false, giving ERROR_SAVING and an ERROR
     * broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saveSuccessful = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage != null) {
                try {
                    // Only if save returns normally do SAVED and the success broadcast follow.
                    playlistStorage.save(Audio29069_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saveSuccessful = true;

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Sets the field and stores the name under "STATUS"; commit is synchronous, so an immediate
     * readStatus returns the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager",0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current status, so the caller must set the error status
     * before calling; filename and id extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * The three static checks use the persisted status, so they answer even when no service
     * instance exists.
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
        // A save in progress is not marked cancelled when the service stops; a pending or running
        // load is.
        if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Worker-thread handler for each queued intent in order; null intents and unknown actions are
     * ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                // Default age limit is 24*60*60*1000 = 86,400,000 ms, one day; 0 or less accepts
                // any age.
                final long maxAgeInMillisecs = intent.getLongExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",24*60*60*1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillisecs);
                    // After loadPlaylist, a CANCEL flag, a cancelled storage task or a cancelled
                    // expander turns the outcome into CANCELLED_LOADING in place of any result.
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            playlist = loadedPlaylist;
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before the broadcast so getCurrentPlaylist already
                                // returns the new playlist to receivers.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // Null or empty filename fails as ERROR_LOADING before storage is touched.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the in-memory playlist; if there is none the result is
                // ERROR_EXPANDING with no id.
                playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each extra must be the id of a string array; addTracks receives the four
                    // arrays as filenames, titles, descriptions and track types.
                    final int filesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",0);
                    final int titlesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",0);
                    final int descriptionsResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
                    final int timeTypesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
                    final String filename2 = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");

                    // Needs the flag and a non-empty filename; a null filename gets past this test
                    // and then gives ERROR_SAVING in savePlaylist.
                    boolean saveAfterExpanding = (!"".equals(filename2) && intent.getBooleanExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // An earlier CANCEL ends the expand here, before a builder is made.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Starts from the old id and name; setId below swaps the id for the
                            // old playlist's folder.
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

                    // Cancellation wins over a built result, giving CANCELLED_EXPANDING even when
                    // build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before PLAYLIST_EXPANDED goes out with the new id, so receivers
                            // can read it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Happens after the expanded broadcast, so receivers get EXPANDED and then
                        // SAVED or an ERROR.
                        if (saveAfterExpanding) savePlaylist(playlist, filename2);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.action.SAVE".equals(action)) {
                // Set ahead of savePlaylist's input checks, so invalid inputs go from SAVING
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread on arrival, so a CANCEL acts at once instead of waiting behind
        // the intent being handled.
        if (intent != null && "com.dalvitix.dev4.Igboaudiobible.Audio29069.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStorage != null) playlistStorage.state = TaskState.CANCELLED;
            if (playlistExpander != null) playlistExpander.cancel();
            // Stopping leads to onDestroy, which cancels any task still pending or running.
            stopSelf();
        }
        // super queues the CANCEL intent as well; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
