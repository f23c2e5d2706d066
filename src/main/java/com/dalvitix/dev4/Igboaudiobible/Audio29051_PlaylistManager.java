package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass used to manage playlists off of the main (UI) thread.
 */
public class Audio29051_PlaylistManager extends IntentService
{
	/**
	 * Status is kept in a preferences file of its own, so the static queries below can be answered
	 * from any component. The name carries this class's number, which keeps its status apart from
	 * other playlist managers.
	 */
	private static final String PREFS_NAME = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager";
	private static final String PREFKEY_STATUS = "STATUS";

	/**
	 * Action and broadcast names carry this class's number, but the extra keys below do not, so
	 * the same extras serve every playlist manager.
	 */
	private static final String c_strAudio29051_PlaylistManager_ActionLoad = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.action.LOAD";
	private static final String c_strAudio29051_PlaylistManager_ActionExpand = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.action.EXPAND";
	private static final String c_strAudio29051_PlaylistManager_ActionSave = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.action.SAVE";
	private static final String c_strAudio29051_PlaylistManager_ActionCancel = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.action.CANCEL";

	private static final String c_strAudio29051_PlaylistManager_BroadcastMessageSaved = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String c_strAudio29051_PlaylistManager_BroadcastMessageError = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.ERROR";
	private static final String c_strAudio29051_PlaylistManager_BroadcastMessagePlaylistLoaded = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String c_strAudio29051_PlaylistManager_BroadcastMessagePlaylistNotLoaded = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String c_strAudio29051_PlaylistManager_BroadcastMessagePlaylistExpanded = "com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * This is the same string as the request file-name key.
	 */
	private static final String BroadcastExtra_FileName = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
	private static final String BroadcastExtra_Status = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
	private static final String BroadcastExtra_PlaylistID = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";

	private static final String IntentExtra_FileName = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
	private static final String IntentExtra_MaxAgeMilliseconds = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String IntentExtra_FilesResourceId = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
	private static final String IntentExtra_TitleResourceId = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
	private static final String IntentExtra_DescriptionResourceId = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String IntentExtra_TrackTypeResourceId = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String IntentExtra_SaveAfterExpanding = "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These fields are written on the worker thread and read on the main thread in onStartCommand
	 * and onDestroy, hence volatile.
	 */
	private volatile PlaylistStorage m_loader;
	private volatile PlaylistBuilder m_expander;
	/**
	 * Nothing shown clears this flag once a cancel request sets it. Later load and expand requests
	 * handled by this instance are then reported as cancelled; save does not check it.
	 */
	private volatile boolean m_bCancelled;
	private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so the result outlives the service instance. It is replaced only by a successful
	 * load or expansion, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audio29051_PlaylistManager()
	{
		// Names the worker thread.
		super("Audio29051_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist(){ return currentPlaylist; }
	
	/**
	 * Returns null unless the file loads, is not cancelled or failed, and is fresh enough. On
	 * failure the reason is left in the status: NOT_FOUND, STALE or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String a_strFileName, long a_nMaxAge)
	{
		Playlist playlist = null;

		// Try to load this file
		m_loader = new PlaylistStorage();
		if (m_loader != null)
		{
			// The clock is read before loading, so the time spent reading the file does not count
			// toward its age.
			try
			{
				// Remember when we started checking
				long now = System.currentTimeMillis();
				// Load the file
				m_loader.load(Audio29051_PlaylistManager.this, a_strFileName);
				
				// Make sure the loading wasn't cancelled and didn't fail
				if (!m_loader.isCancelled() && !m_loader.isFailed())
				{
					// Check the file age if we didn't have any errors
					long ageMillis = now - m_loader.timestamp;
					// A max age of zero or less turns the age check off. A negative age, where the
					// stored timestamp is later than now, counts as stale. With the default
					// 86,400,000 ms (24 hours), a file stamped 90,000,000 ms ago is STALE.
					if ((a_nMaxAge <= 0) || ((ageMillis >= 0) && (ageMillis <= a_nMaxAge)))
					{
						// We can process the file
						playlist = m_loader.getPlaylist(Audio29051_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (m_loader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is an IOException, so this catch must stay first for a
				// missing file to be reported apart from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status last written by any instance of this class. An unrecognised stored name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper a_ctxwrapper)
	{
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = a_ctxwrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Load the playlist status from preferences
		if ((prefs != null) && prefs.contains(PREFKEY_STATUS))
			retVal = PlaylistStatus.valueOf(prefs.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return retVal;
	}
	
	static void setCurrentPlaylist(Playlist a_playlist)
	{
		currentPlaylist = a_playlist;
	}

	/**
	 * A null playlist, a null or empty name, or an IOException all end as ERROR_SAVING, with an
	 * error broadcast carrying the name.
	 */
	private void savePlaylist(Playlist a_playlistToSave, String a_strFile)
	{
		boolean bSaved = false;
		if ((a_playlistToSave != null) && (a_strFile != null) && !"".equals(a_strFile))
		{
			// Update preferences to note that the playlist is being saved
			setStatus(PlaylistStatus.SAVING);
			
			// Save the loaded playlist
			m_loader = new PlaylistStorage(a_playlistToSave);
			
			if (m_loader == null)
				return;
			try
			{
				m_loader.save(Audio29051_PlaylistManager.this, a_strFile);
				// SAVED is committed before the broadcast, so receivers that query isSaving
				// already see the save as finished.
				setStatus(PlaylistStatus.SAVED);
				bSaved = true;
				
				// Broadcast the fact that the play list was saved
				Intent intent = new Intent();
				intent.setAction(c_strAudio29051_PlaylistManager_BroadcastMessageSaved);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(BroadcastExtra_FileName, a_strFile);
				sendBroadcast(intent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	
		if (!bSaved)
		{
			// The status is set first because broadcastError sends m_status.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(a_strFile, null);
		}
	}

	/**
	 * Update the saved status
	 * 
	 * @param a_status	status to store
	 * 
	 */
	private void setStatus(PlaylistStatus a_status)
	{
		// The in-memory copy is what broadcasts and onDestroy read.
		m_status = a_status;

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editPrefs = prefs.edit();
			if (editPrefs != null)
			{
				editPrefs.putString(PREFKEY_STATUS, a_status.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows. This runs on the worker thread, where blocking is acceptable.
				editPrefs.commit();
			}
		}
	}

	/**
	 * Broadcast the current list status along with a file name and/or play list ID so 
	 * listeners can respond appropriately.
	 * 
	 * @param a_strFileName			File name, if applicable
	 * @param a_strPlaylistId		Play list ID, if applicable
	 */
	private void broadcastError(String a_strFileName, String a_strPlaylistId)
	{
		// Broadcast the error
		Intent intent = new Intent();
		intent.setAction(c_strAudio29051_PlaylistManager_BroadcastMessageError);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This always reports m_status, so callers must set the status before calling.
		intent.putExtra(BroadcastExtra_Status, m_status.name());
		if (a_strFileName != null)
		{
			intent.putExtra(BroadcastExtra_FileName, a_strFileName);
		}
		if (a_strPlaylistId != null)
		{
			intent.putExtra(BroadcastExtra_PlaylistID, a_strPlaylistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper a_ctxwrapper)
	{
		return (PlaylistStatus.EXPANDING == readStatus(a_ctxwrapper));
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper a_ctxwrapper)
	{
		PlaylistStatus playlistStatus = readStatus(a_ctxwrapper);
		// EXPANDING counts here as well as in isSaving, since an expansion may end in a save.
		return (PlaylistStatus.LOADING == playlistStatus)
				|| (PlaylistStatus.EXPANDING == playlistStatus);
	}

	static boolean isSavingOrExpanding(ContextWrapper a_ctxwrapper)
	{
		PlaylistStatus playlistStatus = readStatus(a_ctxwrapper);
		return (PlaylistStatus.SAVING == playlistStatus)
				|| (PlaylistStatus.EXPANDING == playlistStatus);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * A loader that is saving is left to finish so the write is not cut off. Any other running or
	 * suspended loader or expander is told to stop.
	 */
	@Override
	public void onDestroy()
	{		
		// If we aren't saving or if we're not finished saving, signal that we should cancel
		if (((PlaylistStatus.SAVING != m_status)
			&& (m_loader != null))
			&& (m_loader.isRunning()
				|| m_loader.isPending()))
			m_loader.state = TaskState.CANCELLED;
		
		// If the expander exists and the expansion task is running or suspended, cancel it
		if ((m_expander != null)
			&& (m_expander.isRunning()
				|| m_expander.isPending()))
			m_expander.cancel();
			
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time, in arrival order. Cancel requests take
	 * effect earlier, in onStartCommand.
	 */
	@Override
	protected void onHandleIntent(Intent a_intent)
	{
		if (a_intent != null)
		{
			String strIntentAction = a_intent.getAction();
			// The status goes to LOADING before the extras are checked, so isLoading is true for
			// the whole request. The default max age of 86,400,000 ms is 24 hours.
			if (c_strAudio29051_PlaylistManager_ActionLoad.equals(strIntentAction))
			{
				// Set the load playlist
				setStatus(PlaylistStatus.LOADING);

				// Get parameters/extras for load operation
				
				// Get any extras that pass information relevant to excerpt
				String strFileName = a_intent.getStringExtra(IntentExtra_FileName);
				// Get maximum time until file should be considered stale
				long nMaxAgeMillis = a_intent.getLongExtra(IntentExtra_MaxAgeMilliseconds, 86400000);
				
				// Make sure we have something to do
				if ((strFileName != null) && !"".equals(strFileName))
				{
					// Get the play list
					Playlist loadedPlaylist = loadPlaylist(strFileName, nMaxAgeMillis);
					// Make sure we weren't asked to cancel and that there's nothing going on with the loader
					if (!m_bCancelled && ((m_loader == null) || !m_loader.isCancelled())
						&&
						((m_expander == null) || !m_expander.isCancelled()))
					{
						// Send broadcast based on whether we loaded a playlist
						if (loadedPlaylist == null)
						{
							// Broadcast that the playlist wasn't loaded
							Intent intent = new Intent();
							// Carries the status left by loadPlaylist, such as NOT_FOUND or STALE.
							intent.setAction(c_strAudio29051_PlaylistManager_BroadcastMessagePlaylistNotLoaded);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra(BroadcastExtra_Status, m_status.name());
							intent.putExtra(BroadcastExtra_FileName, strFileName);
							sendBroadcast(intent);
						}
						else
						{
							
							// If a playlist was loaded, raise our
							// flag to indicate that things went well and give the UI
							// a chance to use this result.
							if (loadedPlaylist != null)
							{	
								Intent intent = new Intent();
								intent.setAction(c_strAudio29051_PlaylistManager_BroadcastMessagePlaylistLoaded);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced before the broadcast so
								// receivers can fetch it with getCurrentPlaylist.
								currentPlaylist = loadedPlaylist;
								intent.putExtra(BroadcastExtra_FileName, strFileName);
								sendBroadcast(intent);
							}
						}
					}
					else
					{
						// A cancel from the flag, the loader, or an expander left from an earlier
						// expansion discards the loaded result.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(strFileName, null);
					}

				}
				else
				{
					// Reached when the file-name extra is missing or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(strFileName, null);
				}
			}
			else if (c_strAudio29051_PlaylistManager_ActionExpand.equals(strIntentAction))
			{
				// Set the load playlist
				setStatus(PlaylistStatus.EXPANDING);
				
				// Get the current playlist so we will be able to extract things from it when rebuilding
				Playlist loadedPlaylist = currentPlaylist;

				// Get parameters/extras for expansion operation
				Playlist expandedPlaylist = null;
				// Play list ID
				String strPlaylistID = null;
				
				// Expansion rebuilds the shared current playlist. Without one, it ends as
				// ERROR_EXPANDING with no playlist ID.
				if (loadedPlaylist != null)
				{
					// Get the play list ID so we will be able to pass it back if there's an error
					strPlaylistID = loadedPlaylist.getId();
					// Get resource IDs identifying where the details of this list should come from
					int nFilesArrayResID = a_intent.getIntExtra(IntentExtra_FilesResourceId, 0);
					// All four array IDs are required. A missing extra leaves 0, which
					// getStringArray rejects with Resources.NotFoundException.
					int nTitlesArrayResID = a_intent.getIntExtra(IntentExtra_TitleResourceId, 0);
					int nDescriptionArrayResID = a_intent.getIntExtra(IntentExtra_DescriptionResourceId, 0);
					int nTrackTypesArrayResID = a_intent.getIntExtra(IntentExtra_TrackTypeResourceId, 0);
					String strFileName = a_intent.getStringExtra(IntentExtra_FileName);
					// A missing file name still passes the empty check; savePlaylist then reports
					// ERROR_SAVING.
					boolean bSave = !"".equals(strFileName) 
						&& a_intent.getBooleanExtra(IntentExtra_SaveAfterExpanding, false);
	
					if (m_bCancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());
					}
					else if (loadedPlaylist != null)
					{
						// Expand the play list
						Resources res = getResources();
						if (res != null)
						{
							// The builder is stored in m_expander before building, so a cancel
							// arriving mid-build reaches it.
							m_expander = new PlaylistBuilder(loadedPlaylist.getId(), loadedPlaylist.getName());
							if (m_expander != null)
							{
								// Load the details
								String[] arrEntityFiles =
									res.getStringArray(nFilesArrayResID);
								
								String[] arrEntityTitles =
									res.getStringArray(nTitlesArrayResID);
								
								String[] arrEntityDescription =
										res.getStringArray(nDescriptionArrayResID);
								
								String[] arrEntityTrackTypes =
									res.getStringArray(nTrackTypesArrayResID);

								// Prime the expander
								expandedPlaylist = m_expander
									// Capture the audio source
									.withAudioSource(loadedPlaylist.getAudioSource())
									// Capture the entity
									.withEntity(loadedPlaylist.getEntity())
									// Capture the book
									.withBook(loadedPlaylist.getBook())
									// Capture the chapter
									.withChapter(loadedPlaylist.getChapter())
									// Capture the entity details
									.addTracks(arrEntityFiles, arrEntityTitles, arrEntityDescription, arrEntityTrackTypes)
									// Actually do the expansion
									.build();
								
							}
						}
					}
					
					boolean bExpanded = false;
					// A cancelled expander discards even a non-null result.
					if ((m_expander == null) || !m_expander.isCancelled())
					{
						bExpanded = (expandedPlaylist != null);
					}
					
					if (bExpanded)
					{
						setStatus(PlaylistStatus.EXPANDED);
	
						// Broadcast fresh playlist
						if (expandedPlaylist != null)
						{	
							Intent intent = new Intent();
							intent.setAction(c_strAudio29051_PlaylistManager_BroadcastMessagePlaylistExpanded);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast, as after a load.
							currentPlaylist = expandedPlaylist;
							intent.putExtra(BroadcastExtra_PlaylistID, expandedPlaylist.getId());
							sendBroadcast(intent);
						}
						if (bSave)
						{
							// Saving after expansion moves the status on from EXPANDED to SAVING,
							// then to SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, strFileName);
						}
					}
					else if (PlaylistStatus.CANCELLED_EXPANDING != m_status)
					{
						if ((m_expander != null) && m_expander.isCancelled())
						{
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, strPlaylistID);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, strPlaylistID);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, strPlaylistID);
				}
			}
			else if (c_strAudio29051_PlaylistManager_ActionSave.equals(strIntentAction))
			{
				// savePlaylist sets SAVING again and treats a null current playlist as a save
				// error.
				setStatus(PlaylistStatus.SAVING);

				// Get file name for this operation
				String strFileName = a_intent.getStringExtra(IntentExtra_FileName);
				savePlaylist(currentPlaylist, strFileName);
			}
			else if (c_strAudio29051_PlaylistManager_ActionCancel.equals(strIntentAction))
			{
			}
		}
	}
	
	/**
	 * This runs on the main thread before the intent is queued, so a cancel reaches the running
	 * worker at once instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Set the kill flag when we get the intent to cancel it
		if ((intent != null) && c_strAudio29051_PlaylistManager_ActionCancel.equals(intent.getAction()))
		{
			m_bCancelled = true;
			// Signal that the loader should get ready to stop
			if (m_loader!= null)
				m_loader.state = TaskState.CANCELLED;
			
			// If the expander exists, cancel it
			if (m_expander != null)
				m_expander.cancel();
			
			// Stopping without a start ID ends the service even with requests still queued.
			// onDestroy then repeats the cancellation for any task still running.
			stopSelf();
		}
		
		// The cancel intent is still passed on and queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
