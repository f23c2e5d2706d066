/*
 * Handles playlist load, expand and save requests in an IntentService, one queued intent at a time
 * on a worker thread, and announces each result by broadcast. Loading goes through PlaylistStorage
 * and keeps a playlist only if it is recent enough. Expanding rebuilds the current playlist with
 * PlaylistBuilder from string-array resources and can save it afterwards. The outcome is held in a
 * static current playlist, and each status is persisted to private SharedPreferences so the static
 * is* helpers can query progress. A cancel intent is intercepted in onStartCommand, which flags
 * the running job and stops the service.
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

public class Audio29076_PlaylistManager extends IntentService {
	public Audio29076_PlaylistManager() {
		super("Audio29076_PlaylistManager");
	}

	/**
	 * Visible process-wide; this class replaces it only after a successful load or expand, and
	 * before the broadcast, so receivers read the new playlist.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio29076_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Names the SharedPreferences file for the status and prefixes every ACTION_ and BROADCAST_
	 * string, so both are tied to this class.
	 */
	private static final String INFO_NAME = "com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager";

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gives UNKNOWN until a status was stored. valueOf throws IllegalArgumentException for a
	 * string that is not a constant name; setStatus only stores name() values.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = contextWrapper.getSharedPreferences(INFO_NAME, Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Set from the main thread in onStartCommand and onDestroy while the worker thread reads them,
	 * hence volatile; once set, cancelled stays true for this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save under way is not interrupted; a pending or running load task is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, 86400000);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Checked before the result, so a load cancelled midway reports
					// CANCELLED_LOADING even when a playlist was read.
					if (cancelled || storage != null && storage.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					} else if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Status remains FRESH from loadPlaylist.
						setCurrentPlaylist(playlist);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever the last load or expand stored; with none, it fails at once
				// with an error broadcast holding neither filename nor id.
				final Playlist BASE = getCurrentPlaylist();
				if (BASE == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = BASE.getId();
					final Playlist playlist;
					// Each id must name a string-array resource; a missing extra gives 0, and
					// getStringArray throws Resources.NotFoundException for an id it cannot
					// resolve.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving; a null one still reads the flag and
					// savePlaylist then ends with ERROR_SAVING.
					final boolean save = (!"".equals(filename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					// A cancel seen before work starts skips the build; it is reported by the
					// check after this block.
					if (cancelled) {
						playlist = null;
					} else if (BASE == null) {
						playlist = null;
					} else {
						// expand
						final Resources resources = getResources();
						if (resources == null) {
							playlist = null;
						} else {
							// Held in a field so a cancel or onDestroy can stop it mid-build. Id,
							// name, description, author, created time and image URI come from the
							// base; tracks come from the four arrays.
							expander = new PlaylistBuilder(BASE.getId(), BASE.getName());
							if (expander == null) {
								playlist = null;
							} else {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist = expander
										.setDescription(BASE.getDescription())
										.setAuthor(BASE.getAuthor())
										.setCreatedTime(BASE.getCreatedTime())
										.setImageUri(BASE.getImageUri())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Cancellation is tested first, whether flagged before the build or seen in
					// the builder, then a null result; only a built playlist becomes current.
					if (cancelled || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(broadcast);
						// Saving follows the expand broadcast, so listeners get BROADCAST_EXPANDED
						// before BROADCAST_SAVED or an error.
						if (save) {
							savePlaylist(playlist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) { 
				// Written before savePlaylist checks its input, so a missing playlist or filename
				// turns SAVING into ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING); 
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) { 
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Time is taken before the load so loading time is not counted as age. Null comes back with
	 * NOT_FOUND, STALE or ERROR_LOADING in status; a cancelled load leaves LOADING, and
	 * onHandleIntent then sets CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					// a non-positive max age accepts a playlist of any age
					long age = now - storage.timestamp;
					// Example: maxAge 86400000 and a timestamp two hours old give age 7200000,
					// accepted as FRESH; a future timestamp makes age negative, so STALE unless
					// maxAge ≤ 0.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		boolean ok = true;
		if (playlist == null || filename == null || "".equals(filename)) {
			ok = false;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The field now holds the saving task; status SAVING keeps onDestroy from cancelling
			// it.
			storage = new PlaylistStorage(playlist);
			if (storage == null) {
				return;
			} else {
				try {
					storage.save(this, filename);
				} catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
			}
		}
		if (ok) {
			setStatus(PlaylistStatus.SAVED);
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_SAVED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcast);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit saves synchronously, so readStatus sees the value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences(INFO_NAME, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status so receivers can tell a cancel from an error; filename and id only
	 * when given.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * Derived from INFO_NAME, e.g. ACTION_LOAD is INFO_NAME plus ".action.LOAD"; EXTRA_ keys use a
	 * fixed prefix.
	 */
	public static final String BROADCAST_LOADED = INFO_NAME + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_NOT_LOADED = INFO_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_EXPANDED = INFO_NAME + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_SAVED = INFO_NAME + ".broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = INFO_NAME + ".broadcast.ERROR";
	public static final String ACTION_LOAD = INFO_NAME + ".action.LOAD";
	public static final String ACTION_EXPAND = INFO_NAME + ".action.EXPAND";
	public static final String ACTION_SAVE = INFO_NAME + ".action.SAVE";
	public static final String ACTION_CANCEL = INFO_NAME + ".action.CANCEL";
	public static final String EXTRA_FILENAME = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
}
