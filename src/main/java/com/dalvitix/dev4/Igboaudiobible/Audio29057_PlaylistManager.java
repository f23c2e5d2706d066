package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService that loads, expands and saves one static current Playlist on a worker thread,
 * one intent at a time. It reports each step's status to shared preferences and announces results
 * by broadcast. The action and broadcast names carry this class's own prefix, so receivers tell
 * the two managers apart by action.
 */
public class Audio29057_PlaylistManager extends IntentService {
	
	// Actions the Service can handle.
	public static final String ACTION_LOAD = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.action.CANCEL";
	
	// Extra keys passed to and from the service as intent extras.
	public static final String EXTRA_FILENAME = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
	/**
	 * These extra keys have no class-specific prefix, so both managers read and write the same
	 * keys.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";
	
	// Broadcast actions sent by the Service.
	public static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Status is kept in this preferences file, not only in a field, so activities can read it
	 * through the static getStatus without binding to the service.
	 */
	private static final String PLAYLISTMANAGER_PREFS_FILE_NAME = "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager";
	private static final String PLAYLISTMANAGER_STATUS_KEY = "STATUS";

	/**
	 * Static, so the playlist outlives each short-lived service instance and stays readable by
	 * other classes. It is replaced only after a successful load or expand, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set, this stays true for the rest of this instance, so every later load or expand
	 * queued on it reports a cancelled status.
	 */
	private volatile boolean cancelled;

	public Audio29057_PlaylistManager() {
		super("Audio29057_PlaylistManager");
	}
	
	/**
	 * Getter for the static currentPlaylist.
	 * 
	 * @see com.dalvitix.dev4.Igboaudiobible.Playlist
	 * 
	 * @return A Playlist object.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the status of the Service.
	 * 
	 * Reads the value of the STATUS key in the shared preferences file whose name is {@link Audio29057_PlaylistManager#PLAYLISTMANAGER_PREFS_FILE_NAME},
	 * and returns the value as a {@link PlaylistStatus}.
	 * 
	 * @param context	A ContextWrapper object.  Most useful values include Activity objects.
	 * @return	A value from the {@link PlaylistStatus} enumeration.
	 * @see PlaylistStatus
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus returnVal = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLISTMANAGER_PREFS_FILE_NAME, MODE_PRIVATE);
		// The stored text must be a PlaylistStatus name written by setStatus. Enum.valueOf throws
		// on any other value, including a name whose constant has since been renamed.
		if (prefs != null)
			if (prefs.contains(PLAYLISTMANAGER_STATUS_KEY))
				returnVal = PlaylistStatus.valueOf(prefs.getString(PLAYLISTMANAGER_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return returnVal;
	}
	
	/**
	 * Convenience utility to check if the Playlist is being expanded or loaded.
	 * 
	 * See {@link Audio29057_PlaylistManager#readStatus(ContextWrapper)} and {@link PlaylistStatus}
	 * 
	 * @param context	A ContextWrapper object. For example, an Activity.
	 * @return	True, if the status of the Service is either PlaylistStatus.EXPANDING or PlaylistStatus.LOADING; false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Convenience utility to check if the Playlist is being expanded.
	 * 
	 * @param context	Same as in {@link Audio29057_PlaylistManager#isLoadingOrExpanding(ContextWrapper)} and {@link Audio29057_PlaylistManager#isSavingOrExpanding(ContextWrapper)}.
	 * 
	 * @return	True, if the status of the Service is PlaylistStatus.EXPANDING; false otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Convenience utility to check if the Playlist is being expanded or saved.
	 * 
	 * @param context	A ContextWrapper object. For example, an Activity.
	 * 
	 * @return	True, if the status of the Service is either PlaylistStatus.EXPANDING or PlaylistStatus.SAVING; false otherwise.
	 * 
	 * @see Audio29057_PlaylistManager#isLoadingOrExpanding(ContextWrapper)
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Loads a Playlist from a file.
	 * 
	 * Attempts to load a Playlist from a file with the name fileName if the file is fresh enough.
	 * 
	 * @param	fileName	The name of the file from which to load the Playlist.
	 * @param	maxAgeMilliseconds	A file older than maxAgeMilliseconds milliseconds won't be loaded; a value of 0 or less turns the check off.
	 * @return	A Playlist object; a null pointer upon failure.
	 * @see PlaylistStorage
	 * @see Playlist
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
		Playlist returnVal = null;
		this.store = new PlaylistStorage();
		if (this.store != null) {
			
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward its age.
				long now = System.currentTimeMillis();
				this.store.load(this, fileName);
				
				// When the store is cancelled or failed without throwing, ERROR_LOADING is set
				// here, and the caller replaces it with CANCELLED_LOADING for a cancelled store.
				if (!this.store.isCancelled() && !this.store.isFailed()) {
					// Check if file is "fresh".
					long ageMilliseconds = now - this.store.timestamp;
					// Example: with a max age of 86400000 ms, a file modified 90000000 ms ago is
					// STALE. A negative age means the modification time is in the future, and that
					// is also STALE. A max age of 0 or less skips the check.
					if (maxAgeMilliseconds > 0
							&& (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						returnVal = this.store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return returnVal;
	}
	
	/**
	 * Sets the current Playlist.
	 * 
	 * @param playlist	The Playlist to set.
	 * 
	 * @see Playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves a Playlist to a file.
	 * 
	 * @param	playlist	The Playlist object to save.
	 * @param	fileName	The name of the file to which to save the Playlist.
	 * @see PlaylistStorage
	 * @see Playlist
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// Both a null and an empty file name are rejected before any storage is created. The
		// status changes to ERROR_SAVING first, so the error broadcast carries that status.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		this.store = new PlaylistStorage(playlist);
		if (this.store == null)
			return;
		try {
			this.store.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_FILENAME, fileName);
			sendBroadcast(broadcast);
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This is reached only when save threw an IOException. Success returns before this point.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * Updates the status of the Service and writes it to the status key in the shared preferences file which is named with "PLAYLISTMANAGER_PREFS_FILE_NAME".
	 * 
	 * This method should only be called privately by the Service methods when the status of the Service changes, otherwise the status of the Service will be incorrect.
	 * 
	 * @param	status	One of the values of PlaylistStatus indicating the new status of the service.
	 * @see PlaylistStatus
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit() writes synchronously, so the new status is stored before any broadcast that
		// follows. A receiver that calls getStatus then sees this status.
		SharedPreferences prefs = getSharedPreferences(PLAYLISTMANAGER_PREFS_FILE_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PLAYLISTMANAGER_STATUS_KEY, status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Sends An Intent to broadcast an error. 
	 * 
	 * @param fileName	The name of the file, if any, that was involved in the error.
	 * @param playlistId	The playlist id, if any, that was involved in the error.
	 * 
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read from the field, so callers must call setStatus before broadcastError.
		broadcast.putExtra(EXTRA_STATUS, this.status.name());
		if (fileName != null)
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcast);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left running. Only a pending or running load and the expander are
		// cancelled when the service is destroyed.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.store != null)
				if (this.store.isPending() || this.store.isRunning())
					this.store.state = TaskState.CANCELLED;
		}
		if (this.expander != null)
			if (this.expander.isPending() || this.expander.isRunning())
				this.expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		if (intent != null)
		if (intent.getAction() != null) {
			final String ACTION = intent.getAction();
			
			if (ACTION_LOAD.equals(ACTION)) {
				// LOADING is stored before the file name is checked, so isLoadingOrExpanding is
				// true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				
				final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				final long MAX_AGE_MILLISECS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				// The default max age is 24 × 60 × 60 × 1000 = 86400000 ms. A caller may pass 0 or
				// less to accept a file of any age.
				if (FILENAME != null && !"".equals(FILENAME))
					playlist = loadPlaylist(FILENAME, MAX_AGE_MILLISECS);
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(FILENAME, null);
					return;
				}
				// Cancellation is checked before the result, so a cancelled load reports
				// CANCELLED_LOADING even if a playlist was read.
				if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(FILENAME, null);
				}
				else if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, FILENAME);
						sendBroadcast(broadcast);
					}
				} else {
					// The status extra holds STALE, NOT_FOUND or ERROR_LOADING. It holds
					// ERROR_LOADING also when the store failed without an exception.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, this.status.name());
					broadcast.putExtra(EXTRA_FILENAME, FILENAME);
					sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(ACTION)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// The playlist is copied to a local variable once, so a concurrent
				// setCurrentPlaylist cannot change the source halfway through the expansion.
				final Playlist LOADED_PLAYLIST = currentPlaylist;
				if (LOADED_PLAYLIST != null) {
					final String PLAYLIST_ID = LOADED_PLAYLIST.getId();
					// Each id must name a string array resource. A missing extra gives 0, and
					// Resources.getStringArray throws NotFoundException for an id that does not
					// exist.
					final int FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int DESCRIPTIONS_RES_ID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int TRACK_TYPES_RES_ID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes the empty-string test. With the flag set,
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean SAVE_AFTER_EXPANDING = !"".equals(FILENAME) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, LOADED_PLAYLIST.getId());
					} else if (LOADED_PLAYLIST != null) {
						Resources rez = getResources();
						if (rez != null) {
							// The builder starts from the loaded playlist's id and title. It
							// copies the other fields, then appends the resource arrays after the
							// existing tracks.
							this.expander = new PlaylistBuilder(LOADED_PLAYLIST.getId(), LOADED_PLAYLIST.getName());
							if (this.expander != null) {
								String[] audioFileNames = rez.getStringArray(FILES_RES_ID),
										audioTitles = rez.getStringArray(TITLES_RES_ID),
										audioDescriptions = rez.getStringArray(DESCRIPTIONS_RES_ID);
								String[] audioTrackTypes = rez.getStringArray(TRACK_TYPES_RES_ID);
								playlist = this.expander.setDescription(LOADED_PLAYLIST.getDescription())
										.setArtwork(LOADED_PLAYLIST.getArtwork())
										.setTracks(LOADED_PLAYLIST.getTracks())
										.setTimestamp(LOADED_PLAYLIST.getTimestamp())
										.addTracks(audioFileNames, audioTitles, audioDescriptions, audioTrackTypes)
										.build();
							}
						}
					}
					// This is checked after build, so a cancel from onStartCommand during the
					// build wins over a built playlist.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, PLAYLIST_ID);
					}
					else if (playlist != null) {
						// EXPANDED is stored and broadcast before any save. The status then moves
						// on to SAVING and to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						if (SAVE_AFTER_EXPANDING)
							savePlaylist(playlist, FILENAME);
					} else if (!this.cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, PLAYLIST_ID);
					}
				} else {
					// Expansion needs a current playlist, so a load has to complete first. No id
					// is available for the error broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(ACTION)) {
				// With no current playlist, savePlaylist overwrites this status with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist LOADED_PLAYLIST = currentPlaylist;
				final String FILENAME = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(LOADED_PLAYLIST, FILENAME);
			} else if (ACTION_CANCEL.equals(ACTION)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// CANCEL is handled here on the main thread because onHandleIntent runs queued intents
			// one by one. A cancel queued there would only run after the job it is meant to stop.
			if (action != null && ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (this.store != null)
					this.store.state = TaskState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
