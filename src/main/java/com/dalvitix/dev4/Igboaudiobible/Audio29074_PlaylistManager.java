/*
 * Runs playlist load, expand and save requests that arrive as intents, handling them one at a time
 * on the IntentService worker thread. A load reads a file through PlaylistStorage, rejects it if
 * it is older than the requested maximum age, and stores the result in the static currentPlaylist.
 * An expand builds a new playlist from that current playlist plus four string-array resources
 * through PlaylistBuilder, and can save it afterwards. A save writes whatever currentPlaylist
 * holds, so a load, expand or setCurrentPlaylist must come first. Each outcome is reported by
 * broadcast, and every status change is mirrored into shared preferences so the static readStatus
 * helpers can query it without an instance. ACTION_CANCEL is acted on in onStartCommand on the
 * main thread, which is why the task fields are volatile.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles the loading, expanding and saving of playlists
 * asynchronously, in an application specific manner.
 * To load a playlist, start this service with ACTION_LOAD, assigning it
 * EXTRA_FILENAME.
 * To save the current playlist, start this service with ACTION_SAVE, assigning 
 * it EXTRA_FILENAME.
 * <p>
 * There is a single current playlist, so this information is global.</p>
 *
 */
public class Audio29074_PlaylistManager extends IntentService {
	/**
	 * One playlist for the whole process, shared by every instance; it is replaced only by a
	 * successful load or expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Storage task of the most recent load or save; onStartCommand and onDestroy mark it cancelled
	 * from the main thread while onHandleIntent uses it on the worker thread.
	 */
	private volatile PlaylistStorage playlistStore;
	/**
	 * Builder of the most recent expand, kept in a field so a cancel arriving on the main thread
	 * can reach it mid-build.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by ACTION_CANCEL and never cleared here, so every later request handled by this
	 * instance is treated as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last value given to setStatus; broadcastError and the not-loaded
	 * broadcast read it, so the status must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The preferences file name carries this class's own prefix, so its stored status is kept
	 * apart from Audio29073_PlaylistManager's even though both use the same key.
	 */
	public static final String SHARED_PREFERENCES = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager";
	// Status is stored across instances of PlaylistManager in shared preferences
	public static final String PLAYLIST_MANAGER_STATUS_PREFERENCE = "STATUS";


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is allowed to finish, while a pending or running load is marked
		// cancelled; the expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending()
					|| playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending()
				|| expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	public Audio29074_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio29074_PlaylistManager");
	}

    /**
     * ACTION_CANCEL is intercepted in onStartCommand; the other three are dispatched in
     * onHandleIntent.
     */
    public static final String ACTION_CANCEL = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.action.SAVE";

    /**
     * Every broadcast below is sent with sendBroadcast and CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.ERROR";

	// Extras for the actions and broadcasts
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * Read as a long; LOAD defaults it to 86400000 ms (24 hours), and zero or a negative value
	 * turns off the age check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private Playlist loadPlaylist(String filename,
	                              long cacheMillisecs) {
		Playlist playlist = null;
		// Assigned to the field before loading so that a cancel arriving during the load can mark
		// this very task.
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			// FileNotFoundException is caught before IOException because it is a subclass, which
			// lets a missing file report NOT_FOUND rather than ERROR_LOADING.
			try {
				// The time is taken before the load, so the age is measured from when the load
				// began.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled()
						&& !playlistStore.isFailed()) {
					// Stale if too old
					long age = currentTime - playlistStore.timestamp;
					// Example: with the 86400000 ms default, a file stamped two hours ago has age
					// 7200000 and is FRESH, one stamped 25 hours ago is STALE, and a timestamp in
					// the future gives a negative age and is STALE too.
					if (cacheMillisecs > 0
							&& (age < 0 || age > cacheMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// The playlist is only materialised on the fresh path; a stale file is
						// read but returned as null.
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Null when the file is missing, stale, unreadable, cancelled or failed. A failed load
		// sets ERROR_LOADING; a cancelled one leaves the status at LOADING.
		return playlist;
	}

	/**
	 * Get status of PlaylistManager, which is stored across instances
	 * of PlaylistManager in shared preferences.
	 *
	 * @param contextWrapper
	 * 		a context wrapper on which to get shared preferences
	 * @return the stored status, or UNKNOWN if none is stored
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// Returned unchanged when the key has never been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                SHARED_PREFERENCES,
                0);
		if (prefs != null
				&& prefs.contains(PLAYLIST_MANAGER_STATUS_PREFERENCE)) {
			String statusName = prefs.getString(
					PLAYLIST_MANAGER_STATUS_PREFERENCE,
					PlaylistStatus.UNKNOWN.name());
			// Enum valueOf throws IllegalArgumentException for a stored name that matches no
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	/**
	 * Lets callers seed the template that EXPAND builds from or that SAVE writes.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio29074_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist to the file; broadcasts an error if either is
	 * missing or saving fails.
	 */
	private void savePlaylist(Playlist playlist,
							  String filename) {
		// A null playlist, a null filename or an empty filename all skip straight to ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Setting SAVING first makes onDestroy leave this store alone and makes
			// isSavingOrExpanding report true during the write.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this,
						filename);
				setStatus(PlaylistStatus.SAVED);
				// Reached only when save returned without throwing; the return below keeps the
				// success path from falling into the error broadcast.
				Intent intentSaved = new Intent();
				intentSaved.setAction(BROADCAST_PLAYLIST_SAVED);
				intentSaved.addCategory(Intent.CATEGORY_DEFAULT);
				intentSaved.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intentSaved);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on invalid input or an IOException from save; broadcastError omits
		// EXTRA_FILENAME when the filename is null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename,
				null);
	}

	/**
	 * Updates the field first, then writes the name with commit(), which is synchronous, so a
	 * readStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
                SHARED_PREFERENCES,
                0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						PLAYLIST_MANAGER_STATUS_PREFERENCE,
						status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename,
								String playlistId) {
		// EXTRA_STATUS holds the current status name, which is how receivers tell a missing file,
		// a cancel and a failed save apart.
		Intent intentError = new Intent();
		intentError.setAction(BROADCAST_ERROR);
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		intentError.putExtra(EXTRA_STATUS,
				status.name());
		if (filename != null) {
			intentError.putExtra(EXTRA_FILENAME,
					filename);
		}
		if (playlistId != null) {
			intentError.putExtra(EXTRA_PLAYLIST_ID,
					playlistId);
		}
		sendBroadcast(intentError);
	}

	/**
	 * These helpers read the stored preference rather than the field, so any context can call them
	 * without holding a service instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Unpacks intent and performs requested action.
	 *
	 * @param intent
	 * 		action to perform
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its worker thread, one queued intent at a time.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before validation so isLoadingOrExpanding reports true from
				// the start.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long cacheMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// Filename can't be null nor empty
				if (filename == null
						|| "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,
							null);
				}
				// Load playlist
				else {
					// Afterwards the cancel test comes first; it also counts an expander left
					// cancelled by an earlier EXPAND on this instance, so such a load reports
					// CANCELLED_LOADING.
					Playlist playlistLoaded = loadPlaylist(filename,
							cacheMillisecs);
					// Don't broadcast if cancelled
					if (cancelled
							|| (playlistStore != null
							&& playlistStore.isCancelled())
							|| (expander != null
							&& expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,
								null);
					}
					else if (playlistLoaded == null) {
						// Carries whatever status loadPlaylist left, which can be NOT_FOUND, STALE
						// or ERROR_LOADING.
						Intent intentLoadError = new Intent();
						intentLoadError.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intentLoadError.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING,
						// including when the store failed without throwing.
						intentLoadError.putExtra(EXTRA_STATUS,
								status.name());
						intentLoadError.putExtra(EXTRA_FILENAME,
								filename);
						sendBroadcast(intentLoadError);
					}
					else {
						// Broadcast new playlist
						if (playlistLoaded != null) {
							// currentPlaylist is replaced before the broadcast, so receivers that
							// call getCurrentPlaylist see the new playlist.
							Intent intentPlaylistLoaded = new Intent();
							intentPlaylistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
							intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Store playlist
							currentPlaylist = playlistLoaded;
							// Send message
							intentPlaylistLoaded.putExtra(EXTRA_FILENAME,
									filename);
							sendBroadcast(intentPlaylistLoaded);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// Stored even when there is no template, so the status passes through EXPANDING
				// before ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistTemplate = currentPlaylist;
				String playId = null;
				if (playlistTemplate != null) {
					playId = playlistTemplate.getId();
					// Each of the four resource ids defaults to 0 when its extra is absent.
					int resFilesId = intent.getIntExtra(
							EXTRA_FILES_RES_ID,
							0);
					int resTitlesId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID,
							0);
					int resDescriptionsId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID,
							0);
					int resTrackTypesId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID,
							0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test because "".equals(null) is false; with the
					// save flag set, savePlaylist then rejects it and broadcasts ERROR_SAVING.
					boolean alsoSave = !"".equals(filename)
							&& intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING,
							false);
					// Stop if cancelled already
					Playlist playlistExpanded = null;
					// A cancel already received stops the request before any builder is created,
					// and the method returns without reaching the checks below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,
								playlistTemplate.getId());
						return;
					}
					// Expand playlist
					else if (playlistTemplate != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder takes its id and name from the template, so the expanded
							// playlist keeps the template's id, which the broadcasts send as
							// EXTRA_PLAYLIST_ID.
							expander = new PlaylistBuilder(playlistTemplate.getId(),
									playlistTemplate.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(resFilesId);
								String[] titles = resources.getStringArray(resTitlesId);
								String[] descriptions = resources.getStringArray(resDescriptionsId);
								String[] trackTypes = resources.getStringArray(resTrackTypesId);
								// Description, author, language and image are copied from the
								// template, and the tracks come from the four resource arrays.
								playlistExpanded = expander
										.setDescription(playlistTemplate.getDescription())
										.setAuthor(playlistTemplate.getAuthor())
										.setLanguage(playlistTemplate.getLanguage())
										.setImage(playlistTemplate.getImage())
										.addTracks(files,
												titles,
												descriptions,
												trackTypes)
										.build();
							}
						}
					}
					// Report cancellation instead of the playlist
					if (expander != null
							&& expander.isCancelled()) {
						// Tested before the null check, so a build cancelled mid-way reports
						// CANCELLED_EXPANDING even if build still returned a playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,
								playId);
					}
					// Make sure playlist was expanded
					else if (playlistExpanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,
								playId);
					}
					else {
						// The expanded playlist replaces the template as currentPlaylist before
						// the broadcast goes out.
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast
						if (playlistExpanded != null) {
							Intent intentExpanded = new Intent();
							intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// Store
							currentPlaylist = playlistExpanded;
							// Send id of expanded playlist
							intentExpanded.putExtra(
									EXTRA_PLAYLIST_ID,
									playlistExpanded.getId());
							sendBroadcast(intentExpanded);
						}
						// Save immediately if asked to
						if (alsoSave) {
							// Runs after the expanded broadcast, so the stored status ends as
							// SAVED or ERROR_SAVING rather than EXPANDED.
							savePlaylist(playlistExpanded,
									filename);
						}
					}
				}
				else {
					// With no template there is no id, so this error broadcast carries no
					// EXTRA_PLAYLIST_ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,
							playId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds when this intent is handled; a null
				// playlist or filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist,
						filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel can reach a
	 * load or build already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent,
							  int flags,
							  int startId) {
		if (intent != null
				&& ACTION_CANCEL.equals(intent.getAction())) {
			// Marking the storage task and the builder lets an operation in progress see the
			// cancel and stop.
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf asks the service to stop, which leads to onDestroy.
			stopSelf();
		}
		// The cancel intent is still passed on and queued, where onHandleIntent's cancel branch
		// does nothing with it.
		return super.onStartCommand(intent,
				flags,
				startId);
	}
}
