/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast in the default category. Loading reads a stored playlist
 * and rejects it as stale when it is older than a maximum age. Expanding builds a new playlist
 * from the current one plus four string-array resources. Saving writes the current playlist to a
 * file. A load or expand result is kept in the static currentPlaylist, which later expand and save
 * requests read, so these need a successful load or expand first. Each status is also persisted to
 * shared preferences so other components can poll it, and a cancel intent flags running work from
 * the main thread.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio32328_PlaylistManager extends IntentService {

	private static final String	ACTION_LOAD								= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.action.LOAD";
	private static final String	ACTION_EXPAND							= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.action.EXPAND";
	private static final String	ACTION_SAVE								= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.action.SAVE";
	private static final String	ACTION_CANCEL							= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.action.CANCEL";
	private static final String	PLAYLIST_LOADED_BROADCAST_ACTION		= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String	PLAYLIST_NOT_LOADED_BROADCAST_ACTION	= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String	PLAYLIST_EXPANDED_BROADCAST_ACTION		= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String	PLAYLIST_SAVED_BROADCAST_ACTION			= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String	ERROR_BROADCAST_ACTION					= "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.ERROR";
	private static final String	PLAYLIST_FILENAME_EXTRA_KEY				= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME";
	private static final String	STATUS_EXTRA_KEY						= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS";
	private static final String	ACTION_PLAYLIST_ID_EXTRA_KEY			= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.PLAYLIST_ID";
	private static final String	MAX_AGE_MILLISECS_EXTRA_KEY				= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String	FILES_RESOURCE_ID_EXTRA_KEY				= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID";
	private static final String	TITLES_RESOURCE_ID_EXTRA_KEY			= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID";
	private static final String	DESCRIPTIONS_RESOURCE_ID_EXTRA_KEY		= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String	TRACK_TYPES_RESOURCE_ID_EXTRA_KEY		= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String	SAVE_AFTER_EXPANDING_EXTRA_KEY			= "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), the default maximum age for a loaded
	 * playlist.
	 */
	private static final long	DAY										= 86400000L;

	/**
	 * Shared by every instance in the process: written by a successful load or expand, read as the
	 * template for expand and as the source for save.
	 */
	private static Playlist		currentPlaylist	                    = null;
	/**
	 * Set from the main thread by a cancel intent and read on the worker thread, hence volatile;
	 * nothing resets it, so it lasts for this instance's lifetime.
	 */
	private volatile boolean	                    cancelled           = false;
	/**
	 * The current expand task and load/save task are held in fields so onStartCommand and
	 * onDestroy can cancel them while the worker thread runs them.
	 */
	private volatile PlaylistBuilder                              expander    = null;
	private volatile PlaylistStorage                              loader              = null;
	/**
	 * In-memory copy of the last status set; broadcasts read this field, while other components
	 * read the persisted copy through readStatus.
	 */
	private volatile PlaylistStatus				status	            = PlaylistStatus.UNKNOWN;

	public Radio32328_PlaylistManager () {
		super("Radio32328_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private Playlist loadPlaylist ( String filename , long maxAgeInMillisecs ) {
		Playlist playlist = null;
		this.loader = new PlaylistStorage();
		if ( this.loader != null ) {
			try {
				// The time is taken before loading, so the time the load takes does not count
				// toward the file's age.
				long nowInMillisecs = System.currentTimeMillis();
				this.loader.load( this , filename );
				if ( !this.loader.isCancelled() && !this.loader.isFailed() ) {
					long ageInMillisecs = nowInMillisecs - this.loader.timestamp;
					// A maximum age of zero or less turns the check off, and a timestamp in the
					// future (negative age) counts as stale. Example: with the one-day default, a
					// file stamped 25 hours ago has an age of 90,000,000 ms, which exceeds
					// 86,400,000, so STALE is set and null is returned.
					if ( maxAgeInMillisecs > 0 && ( ageInMillisecs < 0 || ageInMillisecs > maxAgeInMillisecs ) ) {
						this.setStatus( PlaylistStatus.STALE );
					} else {
						playlist = this.loader.getPlaylist( this );
						this.setStatus( PlaylistStatus.FRESH );
					}
				} else if ( this.loader.isFailed() ) {
					this.setStatus( PlaylistStatus.ERROR_LOADING );
				}
			} catch ( FileNotFoundException ex ) {
				this.setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException ex ) {
				ex.printStackTrace();
				this.setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	/**
	 * Uses the same preferences file name as setStatus, so it works from any component. With no
	 * stored value the result is UNKNOWN. Enum.valueOf throws IllegalArgumentException if the
	 * stored string names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus ( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager"
				, MODE_PRIVATE );
		if ( prefs != null && prefs.contains( "STATUS" ) ) {
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS"
					, PlaylistStatus.UNKNOWN.name() ) );
		}
		return status;
	}

	static void setCurrentPlaylist ( Playlist playlist ) {
		currentPlaylist = playlist;
	}

	private void savePlaylist ( Playlist playlist, String filename ) {
		// A null playlist, a null filename or an empty filename skips straight to the error path
		// below.
		if ( playlist != null && filename != null && !"".equals( filename ) ) {
			this.setStatus( PlaylistStatus.SAVING );
			this.loader = new PlaylistStorage( playlist );
			if ( this.loader == null ) {
				return;
			} else {
				try {
					this.loader.save( this , filename );
					this.setStatus( PlaylistStatus.SAVED );

					Intent notification = new Intent();
					notification.setAction(
							Radio32328_PlaylistManager.PLAYLIST_SAVED_BROADCAST_ACTION );
					notification.addCategory( Intent.CATEGORY_DEFAULT );
					notification.putExtra(
							Radio32328_PlaylistManager.PLAYLIST_FILENAME_EXTRA_KEY , filename );
					sendBroadcast( notification );

					// Returning here keeps a successful save from falling through to the
					// ERROR_SAVING path, which an IOException also reaches.
					return;
				} catch ( IOException ex ) {
					ex.printStackTrace();
				}
			}
		}
		this.setStatus(
				PlaylistStatus.ERROR_SAVING );
		this.broadcastError( filename , null );
	}

	/**
	 * Updates both the field and the persisted copy. commit writes synchronously, so a readStatus
	 * call made after this returns sees the new value.
	 */
	private void setStatus ( PlaylistStatus status ) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager"
				, MODE_PRIVATE );
		if ( prefs != null ) {
			SharedPreferences.Editor changer = prefs.edit();
			if ( changer != null ) {
				changer.putString( "STATUS" , status.name() );
				changer.commit();
			}
		}
	}

	/**
	 * The status extra carries the current field value, so callers set the failure status first.
	 * The filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError ( String filename , String playlistId ) {
		Intent notification = new Intent();
		notification.setAction(
				Radio32328_PlaylistManager.ERROR_BROADCAST_ACTION );
		notification.addCategory(
				Intent.CATEGORY_DEFAULT );
		notification.putExtra(
				Radio32328_PlaylistManager.STATUS_EXTRA_KEY
				, this.status.name() );
		if ( filename != null ) {
			notification.putExtra(
					Radio32328_PlaylistManager.PLAYLIST_FILENAME_EXTRA_KEY
					, filename );
		}
		if ( playlistId != null ) {
			notification.putExtra(
					Radio32328_PlaylistManager.ACTION_PLAYLIST_ID_EXTRA_KEY
					, playlistId );
		}
		sendBroadcast( notification );
	}

	/**
	 * These checks read the persisted status, which changes only on the next setStatus, so a
	 * status left by an interrupted operation stays until then.
	 */
	static boolean isExpanding ( ContextWrapper context ) {
		return readStatus( context ) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding ( ContextWrapper context ) {
		PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding ( ContextWrapper context ) {
		PlaylistStatus status = readStatus( context );
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate () {
		super.onCreate();
	}

	@Override
	public void onDestroy () {
		// While a save is in progress the loader is not cancelled, so a write under way is not
		// marked cancelled when the service is destroyed.
		if ( this.status != PlaylistStatus.SAVING ) {
			if ( this.loader != null && ( this.loader.isPending() || this.loader.isRunning() ) ) {
				this.loader.state = TaskState.CANCELLED;
			}
		}
		if ( this.expander != null && ( this.expander.isPending() || this.expander.isRunning() ) ) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent ( Intent intent ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( Radio32328_PlaylistManager.ACTION_LOAD.equals( action ) ) {
				// The status is set before any check, so pollers see LOADING at once.
				this.setStatus( PlaylistStatus.LOADING );
				String filename = intent.getStringExtra(
						Radio32328_PlaylistManager.PLAYLIST_FILENAME_EXTRA_KEY );
				// Without the extra, the maximum age defaults to one day.
				long maxAgeInMilliSecs = Long.valueOf(
						intent.getLongExtra(
								Radio32328_PlaylistManager.MAX_AGE_MILLISECS_EXTRA_KEY
								, Radio32328_PlaylistManager.DAY ) );
				if ( filename != null && !"".equals( filename ) ) {
					Playlist playlist = this.loadPlaylist( filename , maxAgeInMilliSecs );
					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// through the error broadcast even if a playlist was read.
					if ( this.cancelled
							|| ( this.loader != null && this.loader.isCancelled() )
							|| ( this.expander != null && this.expander.isCancelled() )
							) {
						this.setStatus( PlaylistStatus.CANCELLED_LOADING );
						this.broadcastError( filename , null );
					} else if ( playlist == null ) {
						Intent notification = new Intent();
						notification.setAction(
								Radio32328_PlaylistManager.PLAYLIST_NOT_LOADED_BROADCAST_ACTION );
						notification.addCategory(
								Intent.CATEGORY_DEFAULT );
						notification.putExtra(
								Radio32328_PlaylistManager.STATUS_EXTRA_KEY , this.status.name() );
						notification.putExtra(
								Radio32328_PlaylistManager.PLAYLIST_FILENAME_EXTRA_KEY
								, filename );
						sendBroadcast( notification );
					} else if ( playlist != null ) {
						Intent notification = new Intent();
						notification.setAction(
								Radio32328_PlaylistManager.PLAYLIST_LOADED_BROADCAST_ACTION );
						notification.addCategory(
								Intent.CATEGORY_DEFAULT );
						// The playlist is published before the broadcast so receivers can fetch it
						// with getCurrentPlaylist; the status stays FRESH.
						Radio32328_PlaylistManager.currentPlaylist = playlist;
						notification.putExtra(
								Radio32328_PlaylistManager.PLAYLIST_FILENAME_EXTRA_KEY , filename );
						sendBroadcast( notification );
					}
				} else {
					this.setStatus( PlaylistStatus.ERROR_LOADING );
					this.broadcastError( filename , null );
				}
			} else if ( Radio32328_PlaylistManager.ACTION_EXPAND.equals( action ) ) {
				this.setStatus( PlaylistStatus.EXPANDING );
				// Expansion needs a playlist from an earlier load or expand as its template;
				// without one it fails with ERROR_EXPANDING and no id.
				Playlist template = Radio32328_PlaylistManager.currentPlaylist;
				if ( template != null ) {
					String templateId = template.getId();
					// A missing resource-id extra stays 0, which is not a valid resource id, so
					// getStringArray below would throw; all four ids must be supplied.
					int filesId = intent.getIntExtra(
							Radio32328_PlaylistManager.FILES_RESOURCE_ID_EXTRA_KEY , 0 );
					int titlesId = intent.getIntExtra(
							Radio32328_PlaylistManager.TITLES_RESOURCE_ID_EXTRA_KEY , 0 );
					int descriptionsId = intent.getIntExtra(
							Radio32328_PlaylistManager.DESCRIPTIONS_RESOURCE_ID_EXTRA_KEY , 0 );
					int typesId = intent.getIntExtra(
							Radio32328_PlaylistManager.TRACK_TYPES_RESOURCE_ID_EXTRA_KEY , 0 );
					String filename = intent.getStringExtra(
							Radio32328_PlaylistManager.PLAYLIST_FILENAME_EXTRA_KEY );
					// Saving afterwards needs both the flag and a non-empty filename. A null
					// filename passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals( filename ) && intent.getBooleanExtra(
							Radio32328_PlaylistManager.SAVE_AFTER_EXPANDING_EXTRA_KEY , false );

					Playlist playlist = null;
					// A cancel that arrives before building starts ends the request here, and the
					// expander is never created.
					if ( cancelled ) {
						this.setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						this.broadcastError(
								null
								, template.getId() );
						return;
					} else if ( template != null ) {
						Resources resources = this.getResources();
						if ( resources != null ) {
							this.expander = new PlaylistBuilder( template.getId() , template.getName() );
							if ( this.expander != null ) {
								String[] files = resources.getStringArray( filesId );
								String[] titles = resources.getStringArray( titlesId );
								String[] descriptions = resources.getStringArray( descriptionsId );
								String[] types = resources.getStringArray( typesId );

								playlist = this.expander
										.setDescription( template.getDescription() )
										.setAuthor( template.getAuthor() )
										.setCategory( template.getCategory() )
										.setTags( template.getTags() )
										.addTracks( files , titles , descriptions , types )
										.build();
							}
						}
					}

					// A cancellation seen after building takes precedence over a built playlist.
					if ( this.expander != null && this.expander.isCancelled() ) {
						this.setStatus(
								PlaylistStatus.CANCELLED_EXPANDING );
						this.broadcastError(
								null
								, templateId );
					} else if ( playlist != null ) {
						this.setStatus(
								PlaylistStatus.EXPANDED );
						Intent notification = new Intent();
						notification.setAction(
								Radio32328_PlaylistManager.PLAYLIST_EXPANDED_BROADCAST_ACTION );
						notification.addCategory( Intent.CATEGORY_DEFAULT );
						// The expanded playlist replaces the template as the current playlist, so
						// a later save writes the expanded version.
						Radio32328_PlaylistManager.currentPlaylist = playlist;
						if ( playlist != null ) {
							notification.putExtra(
									Radio32328_PlaylistManager.ACTION_PLAYLIST_ID_EXTRA_KEY
									, playlist.getId() );
							sendBroadcast( notification );
						}
						if ( saveAfterExpanding ) {
							// Saving moves the status on from EXPANDED to SAVING, then to SAVED or
							// ERROR_SAVING, and sends its own broadcast.
							this.savePlaylist( playlist , filename );
						}
					} else {
						this.setStatus(
								PlaylistStatus.ERROR_EXPANDING );
						this.broadcastError(
								null
								, templateId );
					}
				} else {
					this.setStatus( PlaylistStatus.ERROR_EXPANDING );
					this.broadcastError(
							null
							, null );
				}
			} else if ( Radio32328_PlaylistManager.ACTION_SAVE.equals( action ) ) {
				// Saves whatever playlist the last load or expand published, to the filename given
				// in the extra.
				this.setStatus( PlaylistStatus.SAVING );
				this.savePlaylist(
						Radio32328_PlaylistManager.currentPlaylist
						, intent.getStringExtra(
								Radio32328_PlaylistManager.PLAYLIST_FILENAME_EXTRA_KEY ) );
			} else if ( Radio32328_PlaylistManager.ACTION_CANCEL.equals( action ) ) {
				// nothing to do here
			}
		}
	}

	@Override
	public int onStartCommand ( Intent intent , int flags , int startId ) {
		// Runs on the main thread when an intent arrives, before IntentService queues it, so a
		// cancel reaches a load or expand already running on the worker thread. The cancel intent
		// itself is still queued and does nothing in onHandleIntent.
		if ( intent != null
				&& ACTION_CANCEL.equals( intent.getAction() ) ) {
			this.cancelled = true;
			if ( this.loader != null ) {
				this.loader.state = TaskState.CANCELLED;
			}
			if ( this.expander != null ) {
				this.expander.cancel();
			}
			// Once the service is destroyed, onDestroy also cancels any expander that is still
			// pending or running.
			stopSelf();
		}
		return super.onStartCommand( intent , flags , startId );
	}

}
