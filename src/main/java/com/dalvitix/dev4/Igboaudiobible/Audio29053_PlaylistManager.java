/*
 * Runs playlist loading, expansion and saving as queued intents on the IntentService worker
 * thread. LOAD reads a file and rejects it when too old. EXPAND builds a longer playlist from the
 * current one plus string-array resources and may save it. SAVE writes the current playlist out.
 * The static currentPlaylist carries results between requests, and each outcome is reported by
 * broadcast and by a PlaylistStatus kept in a field and in private SharedPreferences for the
 * static helpers. CANCEL is handled on the main thread in onStartCommand, which flags the storage
 * and builder tasks and stops the service.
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

public class Audio29053_PlaylistManager extends IntentService {

    /**
     * Static, so it survives the service instance and is shared with code that uses the static
     * getter and setter. A successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread and read on the worker thread, hence volatile. No code here resets it
     * to false.
     */
    private volatile boolean cancelled;
    /**
     * Holds the storage task of the most recent load or save, so cancelling affects only that
     * task.
     */
    private volatile PlaylistStorage store;
    /**
     * Builder from the most recent EXPAND. It stays set afterwards, and the LOAD branch also
     * checks whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Latest status. Error and not-loaded broadcasts read its name, so it must be updated before
     * they are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist supplies one.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    public Audio29053_PlaylistManager() {
        // IntentService names its worker thread with this string.
        super("Audio29053_PlaylistManager");
    }

    // Loads the playlist from the given file unless it is older than maxAgeMillis (0 or less means no limit).
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        // Each load gets its own storage object, published in the field so a cancel arriving
        // mid-load can flag it.
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // Taken before load, so the age excludes the time spent reading.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                // A cancelled load returns null without setting a status, and the caller then
                // reports CANCELLED_LOADING. A failed load reports ERROR_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    final long ageMillis = now - store.timestamp;
                    // Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms ago, the
                    // age exceeds the limit, so the result is STALE and null. A timestamp in the
                    // future makes the age negative and is STALE too. A maxAgeMillis of 0 or less
                    // turns both checks off.
                    if ((maxAgeMillis > 0L) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The only path that returns a playlist. FRESH is left as the final status
                        // of a successful LOAD.
                        playlist = store.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Reads the preferences file and key that setStatus writes, defaulting to UNKNOWN when no
     * value is stored. PlaylistStatus.valueOf throws IllegalArgumentException for text that is not
     * a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager", Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }


    /**
     * Supplies the playlist a later EXPAND or SAVE uses.
     */
    static void setCurrentPlaylist(final Playlist cp) {
        currentPlaylist = cp;
    }


    private void savePlaylist(final Playlist playlist, final String filename) {

        // A null playlist or a null or empty name fails immediately with ERROR_SAVING, and
        // FILENAME is omitted from the error when the name is null.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Recorded before the write so onDestroy skips cancelling this store and
            // isSavingOrExpanding is true meanwhile.
            setStatus(PlaylistStatus.SAVING);
            // Takes over the store field from any earlier load, so CANCEL during the write flags
            // this save task.
            store = new PlaylistStorage(playlist);
            if (store == null) {
                return;
            } else {
                try {
                    store.save(this, filename);

                    // On success the status becomes SAVED, PLAYLIST_SAVED is broadcast and the
                    // method returns before the failure lines.
                    setStatus(PlaylistStatus.SAVED);

                    final Intent intent = new Intent();
                    intent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(intent);
                    return;


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached when save threw an IOException.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    // Keeps the status in SharedPreferences as well, so it can be checked while the service is not running.
    private void setStatus(final PlaylistStatus status) {

        // Assigned before persisting, so a broadcast built right after sees the new status.
        this.status = status;

            final SharedPreferences sharedPreferences = getSharedPreferences(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putString("STATUS", status.name());
                    // commit is synchronous, so the value is on disk for readStatus once this
                    // returns.
                    editor.commit();
                }
            }
    }


    private void broadcastError(final String filename, final String playlistId) {

        final Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is taken from the field. For example, setStatus(ERROR_EXPANDING) followed by this
        // call sends an ERROR intent whose STATUS is ERROR_EXPANDING.
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
        // FILENAME and PLAYLIST_ID are included only when non-null. LOAD and SAVE errors pass a
        // name, and EXPAND errors pass an id or nothing.
        if (filename != null) {
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }


    /**
     * Compares the last stored status, which says what was last recorded, not whether work is
     * running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (PlaylistStatus.EXPANDING == readStatus(contextWrapper));
    }


    /**
     * True when the stored status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status));
    }


    /**
     * True when the stored status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status));
    }


    @Override
    public void onCreate() {

        super.onCreate();
    }


    @Override
    public void onDestroy() {

        // Cancel unfinished loading or saving work, unless a save is in progress.
        if ((status != PlaylistStatus.SAVING) && (store != null)) {
            // Only a store still running or pending is flagged; a finished one keeps its state.
            if (store.isRunning() || store.isPending()) {
                store.state = TaskState.CANCELLED;
            }
        }

        if (expander != null) {
            // Only an unfinished builder is cancelled.
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread, one intent at a time, so the actions below
        // never run concurrently in one instance.
        if (intent != null) {
          final String action = intent.getAction();

          if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.LOAD".equals(action)) {
              // LOADING is stored before the extras are checked, so every LOAD request first
              // passes through it.
              setStatus(PlaylistStatus.LOADING);

              final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
              final long maxAgeMillis = intent.getLongExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L); // one day

              // An absent or empty FILENAME ends the request before any storage is created.
              if ((filename == null) || "".equals(filename)) {
                  setStatus(PlaylistStatus.ERROR_LOADING);
                  broadcastError(filename, null);
              } else {
                  Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                  // Checked ahead of the result, so a CANCEL that arrives as loading ends discards
                  // the playlist instead of publishing it.
                  if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                      setStatus(PlaylistStatus.CANCELLED_LOADING);
                      broadcastError(filename, null);
                  } else if (playlist == null) {

                      // Reached for NOT_FOUND, STALE or ERROR_LOADING, including a failed load
                      // that threw nothing. The STATUS extra tells receivers which.
                      final Intent notLoadedIntent = new Intent();
                      notLoadedIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                      notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                      notLoadedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS", status.name());
                      notLoadedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
                      sendBroadcast(notLoadedIntent);

                  } else {
                      if (playlist != null) {

                          final Intent loadedIntent = new Intent();
                          loadedIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_LOADED");
                          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                          // Published before the broadcast is sent, so receivers reading
                          // getCurrentPlaylist see the loaded playlist.
                          currentPlaylist = playlist;
                          loadedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);

                          sendBroadcast(loadedIntent);
                      }
                  }
              }

          } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.EXPAND".equals(action)) {
              // EXPANDING is stored before the playlist is checked, so a request with no current
              // playlist still passes through it.
              setStatus(PlaylistStatus.EXPANDING);

              // Read once into a local so this run is unaffected if setCurrentPlaylist changes the
              // field meanwhile.
              final Playlist sourcePlaylist = currentPlaylist;
              if (sourcePlaylist != null) {
                  final String playlistId = sourcePlaylist.getId();
                  // A missing resource-id extra defaults to 0.
                  final int filesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                  final int titlesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                  final int descriptionsResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                  final int trackTypesResId = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                  final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");

                  // With the flag set, a null FILENAME still gives true because "".equals(null) is
                  // false, and savePlaylist later reports ERROR_SAVING for it. Only an empty
                  // string disables saving here.
                  final boolean saveAfterFinishingExpanding = ((!("".equals(filename)))
                          && (intent.getBooleanExtra(
                                  "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                  false)));

                  Playlist playlist = null;
                  if (cancelled) {
                      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                      broadcastError(null, sourcePlaylist.getId());
                      // The early return leaves the branches below free of earlier cancels: the
                      // error broadcast above is the only report for this case.
                      return;
                  } else if (sourcePlaylist != null) {
                      final Resources res = getResources();
                      if (res != null) {
                          expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                          if (expander != null) {
                              final String[] files = res.getStringArray(filesResId);
                              final String[] titles = res.getStringArray(titlesResId);
                              final String[] descriptions = res.getStringArray(descriptionsResId);
                              final String[] trackTypes = res.getStringArray(trackTypesResId);
                              // The source's version, name, timestamp and tracks are copied, the
                              // four resource arrays are appended as tracks, and build produces
                              // the expanded playlist.
                              playlist = expander
                                      .withVersion(sourcePlaylist.getVersion())
                                      .setName(sourcePlaylist.getName())
                                      .setTimestamp(sourcePlaylist.getTimestamp())
                                      .setTracks(sourcePlaylist.getTracks())
                                      .addTracks(files, titles, descriptions, trackTypes)
                                      .build();
                          }
                      }
                  }

                  // Tested before the result, so a cancel that reached the builder during build
                  // wins even when build returned a playlist.
                  if ((expander != null) && expander.isCancelled()) {
                      // Expanding was cancelled, possibly while it was running
                      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                      broadcastError(null, playlistId);
                  } else if (playlist != null) {
                      setStatus(PlaylistStatus.EXPANDED);

                      if (playlist != null) {

                          final Intent expandedIntent = new Intent();
                          expandedIntent.setAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                          expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                          // The shared playlist is replaced before the announcement, matching a
                          // successful LOAD.
                          currentPlaylist = playlist;
                          expandedIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                          sendBroadcast(expandedIntent);
                      }


                      // The save happens on this worker thread after EXPANDED has been broadcast,
                      // so a later save error follows a reported expansion.
                      if (saveAfterFinishingExpanding) {

                          savePlaylist(playlist, filename);
                      }
                  } else {
                      // Reached when no playlist was built and the builder reports no cancel. A
                      // CANCEL seen before building already returned above.
                      setStatus(PlaylistStatus.ERROR_EXPANDING);
                      broadcastError(null, playlistId);
                  }
              } else {
                  // With no current playlist the error carries neither a file name nor an id.
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, null);
              }

          } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.SAVE".equals(action)) {
              // A valid request gets SAVING again inside savePlaylist. A null current playlist
              // ends as ERROR_SAVING.
              setStatus(PlaylistStatus.SAVING);

              final String filename = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME");
              savePlaylist(currentPlaylist, filename);

          } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.CANCEL".equals(action)) {
              // Cancelling is handled in onStartCommand
          }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread when the intent arrives and before it is queued, so CANCEL acts
        // while the worker is still on earlier work.
        if ((intent != null)
                && "com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

            cancelled = true;

            if (store != null) {
                // Unlike onDestroy, this flags the store whatever its state, including during a
                // save.
                store.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // stopSelf asks the service to stop, which leads to onDestroy. The CANCEL intent is
            // still passed to super.onStartCommand and queued, and onHandleIntent does nothing for
            // it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
