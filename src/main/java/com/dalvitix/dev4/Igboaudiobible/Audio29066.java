/*
 * Shows a list of audio tracks and drives an AudioService by starting it with play, pause, stop,
 * previous and next actions, while a bound connection gives direct access to the service's
 * playlist and state. The playlist is either built from resource arrays at creation or, when
 * expandable, loaded, expanded and saved through Audio29066_PlaylistManager, whose broadcasts come
 * back to PlaylistManagerReceiver. onStart binds the service and registers three receivers; onStop
 * unbinds, unregisters and drops cached views. Shuffle and repeat modes are stored in one shared
 * preferences file and copied onto both local and service playlists; the list scroll position
 * lives in the activity's own preferences.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Audio29066
extends SherlockListActivity implements View.OnClickListener
{
	// App theme
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
	/**
	 * -1 means no theme chosen yet; onCreate asks ActionBarHelper for one only while it is still
	 * -1, and the value also feeds the action bar and the fallback share text.
	 */
	int themeId = -1;

	// Audio player
	private PlayerType playerType = PlayerType.STREAM;
	boolean serviceRunning;
	/**
	 * Null when no service is attached and again after onDestroy; callers check it directly or
	 * through isPlaylistPlaying, which requires it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Each receiver field is non-null exactly while that receiver is registered: onStart creates
	 * and registers it only when null, and onStop unregisters it and sets it back to null.
	 */
	private Audio29066$AudioServiceReceiver audioServiceReceiver;
	private Audio29066$SetRingtoneReceiver ringtoneReceiver;
	private Audio29066$PlaylistManagerReceiver playlistManagerReceiver;

	// Controls
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

    /**
     * These flags gate both the context menu entries and their handlers; with ringtone,
     * notification and alarm off, only share and track info are offered.
     */
    private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	// Audio playlist
	private static boolean showFullList = true;
	/**
	 * The list's playlist; PlaylistManagerReceiver replaces it when a loaded or expanded playlist
	 * arrives, so code should not keep an old reference.
	 */
	Playlist playlist;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	CacheStore pendingTask;
	boolean blinkVisible = false;

	/**
	 * Added to every adapter position to get a playlist index, in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;
	/**
	 * isServiceBound and bindRequested decide binding together: onStart binds only when neither is
	 * set, playTrack binds when isServiceBound is false, and onStop unbinds when either is set and
	 * then clears both.
	 */
	boolean isServiceBound = false;
	private boolean bindRequested = false;
	private ServiceConnection audioServiceConnection =
		new PlayerServiceConnection29066(this);
	private ServiceConnection audioCacheServiceConnection =
		new CacheServiceConnection29066(this);

	/**
	 * True when the playlist comes from Audio29066_PlaylistManager rather than the static arrays;
	 * onStop saves and onRestart reloads only in that case, and the value survives recreation
	 * through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * A deferred request to show the refresh progress: set when showProgressIndicator runs before
	 * the menu exists, and replayed by onCreateOptionsMenu once refreshMenuItem is found.
	 */
	private boolean progressVisible;

	private MenuItem refreshMenuItem;
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list, then dropped.
	 */
	private Parcelable savedListState;
	private int rotation = -1;
	/**
	 * Created with the activity on the main thread; onPrepareDialog posts the track-info error
	 * runnables to it.
	 */
	private final Handler handler = new Handler();

	/**
	 * These views are looked up lazily by their setters; onStop clears trackTitleView and seekBar
	 * so the next use finds them again.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * A single Toast reused by showToast, so a new message replaces the text of the previous one.
	 */
	private Toast toast = null;
	SeekBar seekBar;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing; it is saved
	 * with the instance state and compared with no_track by AudioServiceReceiver.
	 */
	String statusText;
	
	// Track info
    boolean showingTrackInfo;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheRefreshTask3 trackInfoTask;
    private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and read back from
	 * the bundle in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details dialog 3 loads; set by the context menu's track info choice, saved
	 * across recreation, and cleared when loading fails or the activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info loader, created as one of three subclasses in onPrepareDialog; onDestroy
	 * cancels it.
	 */
	TrackInfoTask3 trackInfoLoadTask;
	/**
	 * When true, updateListAdapter may start track 0 in the service and then clears it; onCreate
	 * sets it false.
	 */
	boolean needsPlaylistSync;

	// Timers for the elapsed time display and the seek bar
	ProgressTimer progressUpdater = new ProgressTimer(new VisibilityToggleRunnable29066(this));
	/**
	 * Posted by updateSeekBar with a 1000 ms delay while the service is playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable29066(this);

	/**
	 * Checks run in this order, each failure ending in a long toast: external storage mounted, a
	 * playlist exists, the position is a valid index, the item is not a live stream, and for
	 * TYPE_RINGTONE the device has a phone radio. Only then is SetRingtoneService started with the
	 * item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();					
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Check if there is a playlist
			if (playlist != null) {								
				// Get selected item
				final AudioItem item = (playlist.isValidIndex(position))
					? playlist.getItem(position) : null;
				if (item != null) {
					// Check if audio item is a live stream
					if (item.getTrackType().isLiveStream()) {
						// getRingtoneTypeName throws for a type other than the three
						// RingtoneManager constants, which are the only ones the context menu
						// passes here.
						Toast.makeText(this,
							this.getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();										
					}
					// Check if device supports a ringtone
					else if ((!hasPhoneService()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show(); 								
					} 
					else {
						// Set ringtone
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The item goes in as a Parcelable extra, the same form
						// onSaveInstanceState uses for it.
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
						R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();							
				}
			} else {
				Toast.makeText(this,
					R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();									
		}
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
    		final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
	    super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// With no bound service, Play does nothing. The track index sent is playlist.getCurrentIndex(), or 0
			// when there is no playlist.
			if (viewId == R.id.play) {
				// Start playing the playlist
				if (audioService != null) {
					// The service is pointed at this playlist before the play intent goes out, so
					// the TRACK_INDEX extra refers to this list.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent intent =
						new Intent(
							audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());
					int trackIndex = (playlist != null)
						? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);
    					Analytics.trackEvent("Audio", "Play", "Audio29066");
				}				
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent =
							new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent =
							new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this playlist the previous action goes to the service;
				// isPlaylistPlaying guarantees audioService is non-null here.
				if (isPlaylistPlaying()) {
					Intent intent =
							new Intent(
								audioService.getPreviousAction(),
								null,
								this,
								audioService.getClass());
					startService(intent);									
				} else {
					// Otherwise only the local selection moves and the rows are redrawn; nothing
					// is played.
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter =
							(BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}						
					} else {
						Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				// Same split as Previous; a local move is marked AdvanceReason.MANUAL.
				if (isPlaylistPlaying()) {
					Intent intent =
							new Intent(
								audioService.getNextAction(),
								null,
								this,
								audioService.getClass());
					startService(intent);						
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter =
								(BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}						
					} else {
						Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// SEQUENTIAL turns to SHUFFLE, and any other mode turns back to SEQUENTIAL.
				if (getPlaylistMode()
						== PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
						"Shuffle is on."); 
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
						"Shuffle is off."); 									
				}								
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycle through repeat modes
				RepeatMode repeatMode = getRepeatMode();
				// OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF, each
				// with its own toast.
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));									
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));																			
						break;
				}
			}
		}
	}

    /**
     * @param item The context menu item that was selected. 
     * @return Indicates whether the item was successfully handled.
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Menu items carry the adapter position as their id and the action as their group, as set
		// by onCreateContextMenu; an id of -1 goes straight to super.
		boolean result = true;
		if (item.getItemId() != -1) {
			// Example: position 4 with listOffset 0 gives playlist index 4.
			int itemIndex = item.getItemId() + listOffset;
			switch (item.getGroupId()) {
                case 1:
                    // Each ringtone-type choice re-checks its enable flag before calling
                    // setRingtone.
                    if (ringtoneMenuEnabled) {
                        setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
					if (notificationMenuEnabled) {
						setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
                    break;
                case 3:
					if (alarmMenuEnabled) {
						setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
					}
                    break;
                // When the track text is null or empty, the share text falls back to listening_to
                // with the name from ActionBarHelper.getTitle(this, themeId).
                case 4:
					// Share builds a plain-text ACTION_SEND from the item's description; no
					// activity is started when the item or playlist is missing.
					if (shareMenuEnabled) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem =
								playlist.getItem(itemIndex);
							if ((audioItem != null)) {
								String nowPlayingText =
									this.getTrackDescription(audioItem);
								if ((nowPlayingText == null)
										|| (nowPlayingText.length() == 0)) {
									nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));									
								}
								sendIntent = new Intent(Intent.ACTION_SEND); 
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);										
							} else {
								Toast.makeText(this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {		        
							startActivity(sendIntent);
						}
					}
                    break;
                case 6:
					// Track info stores the item and opens progress dialog 3; onPrepareDialog for
					// id 3 then starts the loader.
					if (playlist != null) {
						AudioItem audioItem =
								playlist.getItem(itemIndex);
						if (audioItem != null) {
		                    audioItem.getTrackType().isLiveStream();
		                    pendingTrackInfoItem = audioItem;
							showDialog(3);																		
						}
					}
					break;
                case 11: {
					if (playlist != null) {
	                    AudioItem audioItem =
	                    		playlist.getItem(itemIndex);
	                    // Only downloadable, non-live items are fetched; a bound cache service is
	                    // called directly, otherwise a DOWNLOAD intent starts it. Group 11 asks
	                    // for autoplay after download, group 12 below does not.
	                    if ((audioItem != null)
	                    		&& (audioItem.isDownloadable())
	                    		&& (!audioItem.getTrackType().isLiveStream())) {
	                    	// Download track and start playing after downloading is complete
	    					if (audioCacheService != null) {
	    						audioCacheService.downloadAudio(audioItem.getUri(), false, true);
	    					} else {
	    						Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
	    								null, this.getApplicationContext(), AudioCacheService.class);
	    						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
	    						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
	    						startService(intent);		        		
	    					}
	    					Analytics.trackEvent("Audio", "Play", "Audio29066");
	                    }	
					}
                }	
				break;
                case 12: {
					if (playlist != null) {
	                    AudioItem audioItem =
	                    		playlist.getItem(itemIndex);
	                    // Same as group 11 but with autoplay false on both paths.
	                    if ((audioItem != null)
	                    		&& (audioItem.isDownloadable())
	                    		&& (!audioItem.getTrackType().isLiveStream())) {
	                    	// Download track
	    					if (audioCacheService != null) {
	    						audioCacheService.downloadAudio(audioItem.getUri(), false, false);
	    					} else {
	    						Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
	    								null, this.getApplicationContext(), AudioCacheService.class);
	    						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
	    						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
	    						startService(intent);
	    					}		        		
	                    }	
					}
                }	
				break;
                case 13: {
					// Cancelling needs the bound cache service; without one nothing happens.
					if ((playlist != null) && (audioCacheService != null)) {
	                    AudioItem audioItem =
	                    		playlist.getItem(itemIndex);
	                    if (audioItem != null) {
	    					audioCacheService.cancelDownload(audioItem.getUri());
	                    }
					}
                }	
				break;
				case 14:
	        		// Groups 14 and 15 both play the chosen track through playTrack.
	        		playTrack(itemIndex);
					Analytics.trackEvent("Audio", "Play", "Audio29066");
					break;
				case 15:
					playTrack(itemIndex);
					Analytics.trackEvent("Audio", "Play", "Audio29066");
					break;
				case 16:
					// Pause here and stop in group 17 act only when the chosen row is the current
					// track of the playlist the service holds; player type and resumePending are
					// reset first.
					if ((audioService != null)
							&& (playlist != null)) {
						boolean isCurrentTrack =
							(playlist.isSamePlaylist(audioService.getPlaylist()))
							&& (playlist.isCurrentIndex(itemIndex));
						if (isCurrentTrack) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);							
		                    Intent intent =
		                            new Intent(audioService.getPauseAction(), null, this,
		                                    audioService.getClass());
		                    startService(intent);							
						}
					}
					break;						
				case 17:
					if ((audioService != null)
							&& (playlist != null)) {
						boolean isCurrentTrack =
								(playlist.isSamePlaylist(audioService.getPlaylist()))
								&& (playlist.isCurrentIndex(itemIndex));
						if (isCurrentTrack) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);							
		                    Intent intent =
		                            new Intent(audioService.getStopAction(), null, this,
		                                    audioService.getClass());
		                    startService(intent);		                    
						}	
					} 
					break;
				case 18:
					// Resets saved progress to 0. For the current track the service also seeks to
					// 0; for any other track only the cache service is updated. The rows are
					// redrawn only when one of these happened.
					if ((audioService != null)
							&& (playlist != null)) {
						boolean removal = false;
						boolean isCurrentTrack =
								(playlist.isSamePlaylist(audioService.getPlaylist()))
								&& (playlist.isCurrentIndex(itemIndex));
						if (isCurrentTrack) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);							
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
							}
							removal = true;
						} else if (audioCacheService != null) {
	                    	audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
	                    	removal = true;
	                    }
						if (removal) {
							BaseAdapter listAdapter =
								(BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}							
						}
					}
					break;
				case 19:
					// Deletes the cached file through the bound cache service, or through a DELETE
					// intent when none is bound.
					if (playlist != null) {
						AudioItem audioItem =
								playlist.getItem(itemIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());								
							} else {
								Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
	    								null, this.getApplicationContext(), AudioCacheService.class);
	    						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
	    						startService(intent);								
							}
						}
					}
					break;
					default:
						// Unknown groups go to the superclass.
						result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
		
	}

    /**
     * @param savedInstanceState The current state of the activity. 
     * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list);

	    // Inflate player controls
	    ViewStub viewStub =
	    	(ViewStub)findViewById(R.id.music_controls);
	    if (viewStub != null) {
	    	// The stub is replaced by the controls layout; -1 as inflated id is View.NO_ID, which
	    	// keeps the layout's own root id.
	    	viewStub.setLayoutResource(R.layout.music_controls);
	    	viewStub.setInflatedId(-1);
	    	View musicControlsView = viewStub.inflate();
	    	if (musicControlsView != null) {
                TextView trackTitleView = (TextView)musicControlsView.findViewById(
                		R.id.track_title);
                if (trackTitleView != null) {
                    // A color string that ColorParser rejects with IllegalArgumentException leaves
                    // the default text color.
                    try {
                        trackTitleView.setTextColor(
                        		ColorParser.parse("#bebebe"));
                    } 
                    catch (IllegalArgumentException e) { }
                }	    		
	    	} else {
	    		// If inflation returned null the stub is hidden.
	    		viewStub.setVisibility(View.GONE);
	    	}
	    }
	    
	    // Set up transport controls
    	if (playButton == null) {
        	// A button may already be cached by updatePlayPauseButtons, so each is looked up only
        	// when its field is null.
        	playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
            playButton.setOnClickListener(this);
    	}
    	if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
            pauseButton.setOnClickListener(this);            
    	}
        ImageButton prevButton =
        	(ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton =
        	(ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }

        // Setup indicator buttons
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
        	shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
        	repeatButton.setOnClickListener(this);
        }
        
    	// Analytics is initialised here, before any trackEvent call from the click and menu
    	// handlers.
    	Analytics.init((Context)this);

        // Initialize theme
    	if (themeId == -1) {
	        // Resolved once; a value already set is kept.
	        themeId = ActionBarHelper.getThemeId((Context)this);
    	}

	    ActionBar ab = getSupportActionBar();
        // The action bar gets home-as-up according to the policy for the list screen, then the
        // theme.
        if (ab != null) {
    		ActionBarHelper.setupActionBar(ab, false,
    		homeAsUpPolicy.shouldUseHomeAsUp(this, "list")); 
        	ActionBarHelper.applyTheme(this, ab, themeId);
        }
        
        // Set up list
		ListView listView = this.getListView();        
		// Registering the list makes long presses call onCreateContextMenu.
		registerForContextMenu(listView);
		
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
        	ImageLoader.loadImage(this.backgroundImage,
        			this.getResources(), R.drawable.audio29066_background_image);
        }
        
        // Restore state
        if (savedInstanceState != null) {
        	// Restoring state: keys match those written in onSaveInstanceState.
        	this.showingTrackInfo =
        		savedInstanceState.getBoolean("ShowingTrackInfo");
        	
    		this.pendingTrackInfoItem =
    			savedInstanceState.getParcelable("GettingTrackInfo");
    		this.trackInfoTitle =
    			savedInstanceState.getString("TrackInfoTitle");
    		this.trackInfoAlbum =
    			savedInstanceState.getString("TrackInfoAlbum");
    		this.trackInfoArtist =
    			savedInstanceState.getString("TrackInfoArtist");
    		this.trackInfoYear =
    			savedInstanceState.getString("TrackInfoYear");
    		this.trackInfoShoutcast =
    			savedInstanceState.getString("TrackInfoShoutcast");
    		this.trackInfoDescription =
    		savedInstanceState.getString("TrackInfoDescription");
        	this.trackInfoScrollY =
        		savedInstanceState.getInt("TrackInfoScrollY", 0);
			// A restored status text is shown again at once.
			this.statusText = 
			savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			// The bundle key StartProgressWhenActionReady carries progressVisible.
			this.progressVisible =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction =
            		savedInstanceState.getBoolean("NeedRefreshAction");
	        this.playlistExpandable =
	        		savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		// Cleared on every creation, so updateListAdapter starts no track unless something sets it
		// later.
		this.needsPlaylistSync = false;
		
        // Check if playlist is currently being downloaded or expanded
        if (!Audio29066_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Check if playlist is expandable
        	this.playlistExpandable =
        		Playlist.isExpandable(
        			this,
        			R.array.Audio29066_track_types,
        			R.array.Audio29066_track_files);
    		// With an expandable playlist, the saved copy is requested with a maximum age of one
    		// day (TimeUnit.DAYS.toMillis(1) = 86,400,000 ms), or 0 when the track info dialog is
    		// showing or pending.
    		if (this.playlistExpandable) {
    			this.needRefreshAction = true;
    			// Download and expand playlist
                this.loadPlaylist(((!this.showingTrackInfo)
                		&& (this.pendingTrackInfoItem == null)) ? (long)TimeUnit.DAYS.toMillis(1) : 0);
    		} else {
    			// Build static playlist
    			this.playlist =
	    			new PlaylistBuilder(this)
						.setId("Audio29066/playlist_269580_214224_29066")
						.setTracks(this, R.array.Audio29066_track_files,
							R.array.Audio29066_track_titles,
							R.array.Audio29066_track_descriptions,
							R.array.Audio29066_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(this.getPlaylistMode())
						.setRepeatMode(this.getRepeatMode())
						.setActivityClassName(this.getClass().getName())
						.build();
                // Without expansion the playlist is built at once from the four resource arrays
                // with the stored modes and shown.
                this.updateListAdapter(listView);    			
    		}
        	
        } else {
        	// Playlist is expanding
        	if (savedInstanceState == null) {
        		// The manager is already busy: on a fresh start expandability is computed here,
        		// after recreation it came from the bundle; the spinner is shown only for an
        		// expansion, not for a load.
        		this.playlistExpandable =
        			Playlist.isExpandable(
        				this,
                		R.array.Audio29066_track_types,
                		R.array.Audio29066_track_files);
        		this.needRefreshAction = this.playlistExpandable;
        	}  
        	if (Audio29066_PlaylistManager.isExpanding(this)) {
        		this.showProgressIndicator();
        	}
        }
 
        // Other settings
        setVolumeControlStream(AudioManager.STREAM_MUSIC);  
		ActivityTracker.onCreate(this);
		
		ThemeApplier.apply(this);
		// Get the display rotation
		Display display =
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

    /**
     * @param menu The context menu that is being built.
     * @param view The view for which the context menu is being built.
     * @param menuInfo Extra information about the item for which the context menu should be shown.
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     *     android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
        // The cast relies on the menu coming from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Example: row 2 with listOffset 0 gives index 2; the items below carry info.position as
        // id, and onContextItemSelected adds listOffset again.
        int itemIndex = info.position + listOffset;

        // Get item and set up menu
        if ((playlist != null) && (playlist.isValidIndex(itemIndex))) {
            // No options are added at all unless playlist.isValidIndex(itemIndex) holds.
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
                // Track info (group 6) is offered only when the item exists; otherwise a generic
                // header is used.
                menu.setHeaderTitle(audioItem.getTitle());
            	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);        		
            }
            if (ringtoneMenuEnabled) {
                // The ringtone option also needs a phone radio.
                if (hasPhoneService()) {
                	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationMenuEnabled) {
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
            	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }		
        }
	}
    
    /**
     * @param id The ID of the dialog to create.
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
    	// Dialog 0 comes from DialogFactory, 2 shows track details, 3 is the indeterminate
    	// progress shown while track info loads; other ids go to super.
    	Dialog dialog;
        switch (id) {
        	case 0:
            	dialog = DialogFactory.create(this);
                break;
            case 2:
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                this.trackInfoView = LayoutInflater.from(this).inflate(
                		R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
                    .setOnCancelListener(new ClearFlagOnCancelListener(this))
                    .create();
            	break;
            case 3: {
		    	// Cancelling this dialog goes through CancelTrackInfoListener.
		    	ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
		    	progressDialog.setMessage(getString(R.string.getting_track_info));
		    	progressDialog.setIndeterminate(true);
		    	progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
                break;
            }
        	default:
        		dialog = super.onCreateDialog(id);
        		break;
        }
        return dialog;
    }

    /**
     * @param menu The options menu in which the items are placed.
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now from the current playback, with
		// share_history.xml as its history file; with sharing disabled the item is removed.
		if (this.shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
					(ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
	            Intent intent = this.createShareIntent();
				shareProvider.setShareIntent(intent);					
			}	
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		// The refresh item stays only when needRefreshAction is set, and a spinner requested
		// before the menu existed (progressVisible) is shown now.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressVisible) {
				this.showProgressIndicator();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * @see android.app.Activity#onDestroy()
     */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// A running info loader is cancelled and dropped, and the pending item is cleared.
		if (this.trackInfoLoadTask != null) {
	    	this.trackInfoLoadTask.cancel(true);
	    	this.trackInfoLoadTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		// The background image's drawables are detached before the reference is dropped.
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

    /**
     * @param l The ListView where the click happened.
     * @param v The view that was clicked within the ListView.
     * @param position The position of the view in the list.
     * @param id The row ID of the item that was clicked.
     * @see android.app.Activity#onListItemClick(android.widget.ListView,
     *     android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row plays it; a negative index after adding listOffset is ignored.
		int itemIndex = position + listOffset;
		if (itemIndex >= 0) {
	        this.playTrack(itemIndex);
			Analytics.trackEvent("Audio", "Play", "Audio29066");
		}		
	    super.onListItemClick(l, v, position, id);
	}

    /**
     * @param item The menu item that was selected.
     * @return Indicates whether the item was successfully handled.
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handled stays false for the shuffle items and for the repeat items without a playlist,
		// so those are also offered to ActionBarHelper.handleMenuItem and super.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent =
					new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
				startService(intent);							
			}										
			handled = true;
			break;
		// The list position is saved before expanding, so updateListAdapter can restore it when
		// the new playlist arrives.
		case R.id.refresh:
			this.saveListPosition();
			this.expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio29066");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.share: {
	        Intent sendIntent = this.createShareIntent();	        
	        startActivity(sendIntent);
			handled = true;
		}
            break;
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE,
				null);	
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL,
				null);	
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);			
				handled = true;										
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);			
				handled = true;										
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);			
				handled = true;										
			}
			break;
			case R.id.goto_current_track:
		            if (playlist != null) {
		            	AudioService audioService = this.audioService;
		            }
		            // The no_current_track toast is shown in every case.
		            Toast.makeText(this,
		            	R.string.no_current_track, Toast.LENGTH_LONG).show();
		            handled = true;
				break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

    /**
     * @see android.app.Activity#onPause()
     */
	@Override		
	protected void onPause() {				
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position is written on each pause.
		this.saveListPosition();		
		this.retainingConfig = false;
	}
	
    /**
     * @param id The ID of the dialog to be prepared.
     * @param dialog The dialog to prepare.
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and the view exists.
        if (id == 2) {
        	if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
	            TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
	            if (titleView != null) {
	                // An empty or missing title shows track_has_no_title.
	                if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
	                    titleView.setText(this.trackInfoTitle);
	                } else {
	                    titleView.setText(this.getString(R.string.track_has_no_title));
	                }
	            }

	            View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
	            View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
		        TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
		        // Artist, album, year, shoutcast and description follow the same rule: non-empty
		        // text shows the heading, divider and text; otherwise all three are GONE, so no
		        // empty section remains.
		        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
		            if (artistHeadingView != null) {
		                artistHeadingView.setVisibility(View.VISIBLE);
		            }
		            if (artistLineView != null) {
		                artistLineView.setVisibility(View.VISIBLE);
		            }
		            if (artistTextView != null) {
		                artistTextView.setText(this.trackInfoArtist);
		                artistTextView.setVisibility(View.VISIBLE);
		            }
		        } else {
		            if (artistHeadingView != null) {
		                artistHeadingView.setVisibility(View.GONE);
		            }
		            if (artistLineView != null) {
		                artistLineView.setVisibility(View.GONE);
		            }
		            if (artistTextView != null) {
		                artistTextView.setVisibility(View.GONE);
		            }
		        }
	            
	            View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
	            View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
		        TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
		        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
		            if (albumHeadingView != null) {
		                albumHeadingView.setVisibility(View.VISIBLE);
		            }
		            if (albumLineView != null) {
		                albumLineView.setVisibility(View.VISIBLE);
		            }
		            if (albumTextView != null) {
		                albumTextView.setText(this.trackInfoAlbum);
		                albumTextView.setVisibility(View.VISIBLE);
		            }
		        } else {
		            if (albumHeadingView != null) {
		                albumHeadingView.setVisibility(View.GONE);
		            }
		            if (albumLineView != null) {
		                albumLineView.setVisibility(View.GONE);
		            }
		            if (albumTextView != null) {
		                albumTextView.setVisibility(View.GONE);
		            }
		        }
		        
	            View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
	            View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
		        TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
		        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
		            if (yearHeadingView != null) {
		                yearHeadingView.setVisibility(View.VISIBLE);
		            }
		            if (yearLineView != null) {
		                yearLineView.setVisibility(View.VISIBLE);
		            }
		            if (yearTextView != null) {
		                yearTextView.setText(this.trackInfoYear);
		                yearTextView.setVisibility(View.VISIBLE);
		            }
		        } else {
		            if (yearHeadingView != null) {
		                yearHeadingView.setVisibility(View.GONE);
		            }
		            if (yearLineView != null) {
		                yearLineView.setVisibility(View.GONE);
		            }
		            if (yearTextView != null) {
		                yearTextView.setVisibility(View.GONE);
		            }
		        }		        

	            View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
		        TextView shoutcastTextView = 
		        	(TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
		        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
		            if (shoutcastHeadingView != null) {
		            	shoutcastHeadingView.setVisibility(View.VISIBLE);
		            }
		            if (shoutcastLineView != null) {
		            	shoutcastLineView.setVisibility(View.VISIBLE);
		            }
		            if (shoutcastTextView != null) {
		                shoutcastTextView.setText(this.trackInfoShoutcast);
		                shoutcastTextView.setVisibility(View.VISIBLE);
		            }
		        } else {
		            if (shoutcastHeadingView != null) {
		            	shoutcastHeadingView.setVisibility(View.GONE);
		            }
		            if (shoutcastLineView != null) {
		            	shoutcastLineView.setVisibility(View.GONE);
		            }
		            if (shoutcastTextView != null) {
		            	shoutcastTextView.setVisibility(View.GONE);
		            }
		        }
	            
	            View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
		        TextView descriptionTextView = 
		        	(TextView)this.trackInfoView.findViewById(R.id.description_text);
		        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
		            if (descriptionHeadingView != null) {
		            	descriptionHeadingView.setVisibility(View.VISIBLE);
		            }
		            if (descriptionLineView != null) {
		            	descriptionLineView.setVisibility(View.VISIBLE);
		            }
		            if (descriptionTextView != null) {
		                descriptionTextView.setText(this.trackInfoDescription);
		                descriptionTextView.setVisibility(View.VISIBLE);	                
		                ScrollView infoScrollView =
		                	(ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
		                if (infoScrollView != null) {
		                    ScrollToPositionRunnable2 runnable =
		                        new ScrollToPositionRunnable2(this, infoScrollView);
		                    // The scroll runnable is posted to the scroll view rather than run
		                    // now, and only when a description is shown.
		                    infoScrollView.post(runnable);
		                }	                
		            }
		        } else {
		            if (descriptionHeadingView != null) {
		            	descriptionHeadingView.setVisibility(View.GONE);
		            }
		            if (descriptionLineView != null) {
		            	descriptionLineView.setVisibility(View.GONE);
		            }
		            if (descriptionTextView != null) {
		            	descriptionTextView.setVisibility(View.GONE);
		            }
		        }
        	}
        } else if (id == 3) {
        	// Dialog 3 starts the loader that fits the item: AssetFileTask with a Shoutcast
        	// callback for live streams, AssetTrackInfoLoader for bundled assets, and
        	// AudioInfoLoader for other URIs.
        	if (this.pendingTrackInfoItem != null) {
            	AudioItem audioItem = this.pendingTrackInfoItem;
        		if (audioItem.getTrackType().isLiveStream()) {
                    // Live stream
                	this.pendingTrackInfoItem = audioItem;
                	ShoutcastInfo29066Callback callback =
                		new ShoutcastInfo29066Callback(this, audioItem);
                	this.trackInfoLoadTask =
                		new AssetFileTask(callback);
                	((AssetFileTask)this.trackInfoLoadTask).execute(audioItem.getUri());
        		} else {
    				// On-demand audio
                	this.pendingTrackInfoItem = audioItem;
                	ShowTrackInfoCallback callback =
                		new ShowTrackInfoCallback(this, audioItem);
            		if (audioItem.isAsset()) {
    					// On-demand asset
            			this.trackInfoLoadTask = new AssetTrackInfoLoader(callback);
            			try {
		            		String fromUri = audioItem.getUri();
		            		String assetFolder = this.playlist != null ? this.playlist.getFolder() : null;
		            		// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
		            		// or empty folder opens the URI as is.
		            		String assetPath = (assetFolder != null) && (!"".equals(assetFolder))
		            			? assetFolder + "/" + fromUri : fromUri; 
		            		AssetFileDescriptor afd = getAssets().openFd(assetPath);	
		            		((AssetTrackInfoLoader)this.trackInfoLoadTask).execute(afd);	            		
		               	} catch (IOException e) {
		               		// If the asset cannot be opened, the task and pending item are cleared
		               		// and the error runnable is posted to the handler.
		               		e.printStackTrace();
		           			// Remove the task
		               		this.trackInfoLoadTask = null;
		               		// Reset audio item
		               		this.pendingTrackInfoItem = null;										
		    				if (this.handler != null) {
		    					this.handler.post(new ShowTrackInfoErrorRunnable(this, audioItem));											
		    				}									
		               	}             	           	
            		} else {
            			this.trackInfoLoadTask = new AudioInfoLoader(callback);
            			((AudioInfoLoader)this.trackInfoLoadTask).execute(audioItem.getUri());
            		}            		
        		}
        	} else {
                // Failed to get audio item
            	if (this.handler != null) {
                    // Without a pending item an error runnable is posted and the failure is
                    // logged.
                    this.handler.post(new UnableToGetTrackInfoRunnable(this));	                    
            	}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
        	}
        } else if (id == 0) {
        	// Dialog 0 is prepared by DialogFactory.
        	DialogFactory.prepare(dialog);
        }
    }

    /**
     * @param menu The options menu as last shown or first initialized by
     *             onCreateOptionsMenu().
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Set shuffle mode menu
		MenuItem shufflePlaylistItem =
			menu.findItem(R.id.shuffle_mode);
		if (shufflePlaylistItem != null) {
			SubMenu shufflePlaylistSubMenu =
				shufflePlaylistItem.getSubMenu();
			if (shufflePlaylistSubMenu != null) {
				// The submenu entry for the stored shuffle mode is checked: SEQUENTIAL maps to
				// shuffle_mode_off and any other mode to shuffle_mode_on.
				int modeItemId =
					(this.getPlaylistMode()
						== PlaylistMode.SEQUENTIAL)
							? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on;
				MenuItem modeItem = shufflePlaylistSubMenu.findItem(modeItemId);								
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		// Set repeat mode menu
		MenuItem repeatModeItem =
			menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeSubMenu =
				repeatModeItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				int modeItemId;
				RepeatMode mode = this.getRepeatMode();
				// Any repeat mode outside the three cases checks repeat_mode_off.
				switch (mode) {
					case OFF:
						modeItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						modeItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeItemId = R.id.repeat_mode_all;
						break;
					default:
						modeItemId = R.id.repeat_mode_off;
				}				
				MenuItem modeItem = repeatModeSubMenu.findItem(modeItemId);								
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}		
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * @see android.app.Activity#onRestart()
     */
    @Override
	protected void onRestart() {		
		super.onRestart();
		// Only expandable playlists are refreshed: EXPANDED status re-expands, SAVED reloads a
		// copy up to one day old (24 * 60 * 60 * 1000 = 86,400,000 ms), and any other status does
		// nothing.
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status =
				Audio29066_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(24 * 60 * 60 * 1000L);				
			}
		}
	}

    /**
     * @param savedInstanceState The data most recently supplied in
     *                           onSaveInstanceState(Bundle).
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored here and applied to the list in onResume.
		this.savedListState = savedInstanceState.getParcelable("listState");
	}

    /**
     * @see android.app.Activity#onResume()
     */
	@Override		
	protected void onResume() {				
		super.onResume();
		if (this.savedListState != null) {
			ListView listView = this.getListView();
			listView.onRestoreInstanceState(this.savedListState);
			this.savedListState = null;
		}	
		ActivityTracker.onResume(this);
	}

    /**
     * @return Return any object you would like to have retained across the
     *         configuration change.
     * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
    /**
     * @param outState The Bundle into which you can place the saved state. 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in savedListState.
		this.savedListState = this.getListView().onSaveInstanceState();		
		outState.putParcelable("listState", this.savedListState);
		
		// The pending item is written only when present; onCreate then reads null for the missing
		// key.
		if (this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog scroll position is captured only while the info dialog is showing; otherwise
		// no TrackInfoScrollY is written and onCreate falls back to 0.
		if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
	    	View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
		    if (scrollView != null) {
		    	this.trackInfoScrollY = scrollView.getScrollY();
		    	outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
		    }
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);		
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressVisible);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
	    outState.putString("StatusText", this.statusText);
	}
	
    /**
     * @see android.app.Activity#onStart()
     */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		// The action bar is refreshed with the stored theme, and playerType is re-read from
		// preferences on every start.
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
		
		// Check if player preference has changed
		this.playerType =
			PodcastPreferences.getPlayerType(this);
		// Connect to audio service
		if (!this.isServiceBound) {
			// bindRequested stops a second bind while the first is still pending; the START intent
			// carries player type 0.
			if (!this.bindRequested) {
				this.bindRequested = true;
                Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START",
                                null, this, AudioService.class);
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);	                    				
			}
		}
		
		// Set up receiver for service broadcasts
		if (this.audioServiceReceiver == null) { 
		    // Each filter lists the exact actions its receiver compares against and adds
		    // CATEGORY_DEFAULT; onStop unregisters all three.
		    IntentFilter serviceFilter =
		    	new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
		    serviceFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    serviceFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
		    serviceFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
		    serviceFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
		    serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);						
		    this.audioServiceReceiver = new Audio29066$AudioServiceReceiver(this); 
			if (this.audioServiceReceiver != null) {
		        this.registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		
		// Set up receiver for broadcasts from the ringtone service
		if (this.ringtoneReceiver == null) {
		    IntentFilter ringtoneFilter =
		    	new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
		    ringtoneFilter.addAction(
		    	"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
		    ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);						
		    this.ringtoneReceiver = new Audio29066$SetRingtoneReceiver(this); 
			if (this.ringtoneReceiver != null) {
		        this.registerReceiver(ringtoneReceiver, ringtoneFilter);
			}			
		}
		
		// Set up receiver for broadcasts from the playlist service
		if (this.playlistManagerReceiver == null) {
		    IntentFilter playlistFilter =
		    	new IntentFilter(
			    	"com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    playlistFilter.addAction(
			    	"com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    playlistFilter.addAction(
			    	"com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    playlistFilter.addAction(
				"com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    playlistFilter.addAction(
			    	"com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.broadcast.ERROR");
		    playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);						
		    this.playlistManagerReceiver = new Audio29066$PlaylistManagerReceiver(this); 
			if (this.playlistManagerReceiver != null) {
		        this.registerReceiver(playlistManagerReceiver, playlistFilter);
			}			
		}
		// The seek bar is refreshed once per start; without an attached service playing this
		// playlist it is disabled.
		this.updateSeekBar();
		Analytics.start(this, "Audio");	
    }

    /**
     * @see android.app.Activity#onStop()
     */
	@Override
	protected void onStop() {
	    super.onStop();

	    // If the playlist is not being expanded, save it to ext. storage
	    if (this.playlistExpandable) {
		    // An expandable playlist is saved unless the manager is already saving or expanding.
		    if (!Audio29066_PlaylistManager.isSavingOrExpanding(this)) {
		    	this.savePlaylist();
		    }
	    }

	    if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
	    }
		
		// Stop listening for service broadcasts
		if (this.isServiceBound || this.bindRequested) {
		    // Unbinding also runs when a bind was only requested, since bindService was already
		    // called.
		    this.unbindService(audioServiceConnection);
			this.isServiceBound = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
		    this.unregisterReceiver(audioServiceReceiver);
		    this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;								
		}
		if (this.playlistManagerReceiver != null) {
		    this.unregisterReceiver(this.playlistManagerReceiver);
		    this.playlistManagerReceiver = null;
		}
		// Views cached by setters are dropped so the next start looks them up again, and the
		// spinner and any deferred request are cleared.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideProgressIndicator();
		
		ActivityTracker.onStop(this);
		Analytics.stop(this);
	}

    /**
     * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
	/**
	 * Private methods
	 */
	// Formats the description of an audio item
	private String getTrackDescription(AudioItem audioItem) {
		// Uses audioItem.getTitle() as the main text. If that is empty it uses getUri() or "", and
		// then skips the brackets and the URI suffix.
		String nowPlayingText = "";
		// For title "A", no artist, album or year, and a shareable URI "u", the text becomes "A u"
		// before it is wrapped in listening_to.
		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				String titleText = audioItem.getUri();
	            if (titleText != null && titleText.length() > 0) {
	            	nowPlayingText
	            		= audioItem.getUri();
	            } else {
	            	nowPlayingText = "";
	            }
			} else {
				// Brackets list only the non-empty parts, in the order getArtist(), getAlbum(),
				// getYear(). For example, title "A", album "B" and year "3" give "A (B, 3)".
				String passage = audioItem.getArtist();
				String book = audioItem.getAlbum();
				String chapter = audioItem.getYear();
                boolean hasPassage = (passage != null) && (passage.length() > 0);
                boolean hasBook = (book != null) && (book.length() > 0);
				boolean hasChapter = (chapter != null) && (chapter.length() > 0);
				if (hasPassage || hasBook || hasChapter) {
					nowPlayingText += " (";
					if (hasPassage) {
						nowPlayingText += passage;
						if (hasBook) {
							nowPlayingText += ", " + book;
						}
						if (hasChapter) {
							nowPlayingText += ", " + chapter;
						}
					} else if (hasBook) {
						nowPlayingText += book;
						if (hasChapter) {
							nowPlayingText += ", " + chapter;
						}							
					} else if (hasChapter) {
						nowPlayingText += chapter;									
					}
					nowPlayingText += ")";
				}
				// When hasShareableUri() holds, the URI is appended, separated by a space only if
				// there is text before it.
				if (audioItem.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			}
		}
		// A non-empty text is wrapped in listening_to; an empty one stays empty.
		return nowPlayingText.length() > 0 ? this.getString(R.string.listening_to, nowPlayingText) : "";
	}
	
	// Load playlist from local storage
	private void loadPlaylist(long timeLimit) {
	    // Asks the manager to load Audio29066_playlist.json with timeLimit as the
	    // MAX_AGE_MILLISECS extra; PlaylistManagerReceiver handles PLAYLIST_LOADED and
	    // PLAYLIST_NOT_LOADED, the latter by calling expandPlaylist.
	    Intent intent =
	    	new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.action.LOAD", null,
	    		this, Audio29066_PlaylistManager.class);
    	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29066_playlist.json");
    	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", timeLimit);
	    this.startService(intent);		
	}	
	
	/**
	 * Does nothing without a list view. Creates the adapter on first use and later only swaps its
	 * playlist, then scrolls to the position saveListPosition stored and, if needsPlaylistSync is
	 * set, may start playback.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
    		if (this.getListAdapter() == null) {
    			this.setListAdapter(new PlaylistAdapter(this,
    				this.playlist,
                    R.layout.audio_list_row_audio29066));
        	} else {       	
            	PlaylistAdapter audioListAdapter =
            		(PlaylistAdapter)getListAdapter();
            	if (audioListAdapter != null) {
            		audioListAdapter.setPlaylist(this.playlist);
            	}        		
        	}
    		 // Set last position in list
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            // Reads the position that saveListPosition writes to this activity's getPreferences(Context.MODE_PRIVATE)
            // file. Both values default to 0.
            if (settings != null) {
                // Example: listIndex 12 and listTop -30 put row 12 at the top with 30 pixels
                // scrolled off.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop); 
            }      		
            // Check if playlist needs to be synced with audio service
            if ((this.needsPlaylistSync) && (this.playlist != null) && (this.audioService != null)) {
                // Track 0 starts when the service is stopped, or active on another playlist; the
                // flag is cleared whether or not it starts.
                boolean serviceIsCurrent = this.playlist.isSamePlaylist(
                		this.audioService.getPlaylist());
                boolean playCondition = (this.audioService.isStopped())
                		|| ((this.audioService.isActive()) && (!serviceIsCurrent));
        	    if (playCondition) {
                	// Start playing playlist
            	    this.playTrack(0);
        	    }
            	this.needsPlaylistSync = false;
            }
		}
	}

	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView shuffleIndicator =
			(ImageView)this.findViewById(R.id.indicator_shuffle);
	    // SHUFFLE shows the on image; SEQUENTIAL and any other mode show the off image.
	    if (shuffleIndicator != null) {
	    	switch (playlistMode) {
		    	case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));	    			
	    			break;
	    		case SHUFFLE:
					shuffleIndicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));	    			
	    			break;
	    		default:
		    		shuffleIndicator.setImageDrawable(this.getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));	    			
	    	}	    	
	    }		
	}
	
	/**
	 * The mode is applied to this playlist and to the service's playlist, so both agree. SHUFFLE
	 * also shuffles each.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
		// Update settings
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist =
			(this.audioService != null)
				? this.audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
			// The service's playlist is shuffled only when there is no local playlist, or when
			// hasSameOrder(this.playlist) is false.
			if ((playlistMode == PlaylistMode.SHUFFLE)
				&& ((this.playlist != null)
					? (!audioServicePlaylist.hasSameOrder(this.playlist)) 
				: true)) {
				audioServicePlaylist.shuffle();
			}
		}
		// Update indicator
		this.updateShuffleIndicator(playlistMode);
		// Save setting to preferences
		SharedPreferences settings =
			this.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		// The mode is stored under PLAYLIST_MODE for getPlaylistMode to read back; commit writes
		// synchronously.
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
		        editor.putString("PLAYLIST_MODE", playlistMode.name());									
		        editor.commit();
			}
		}
		// Display toast, if any
		if ((toastText != null) && (toastText.length() > 0)) {
			this.showToast(toastText);
		}		
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator =
			(ImageView)this.findViewById(R.id.indicator_repeat);
	    // Each repeat mode has its own image; any other mode shows the off image.
	    if (repeatIndicator != null) {
	    	switch (repeatMode) {
	    		case OFF:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));	    			
	    			break;
	    		case ONE_TRACK:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));	    			
	    			break;
	    		case ALL_TRACKS:
					repeatIndicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));	    			
	    			break;
	    		default:
		    		repeatIndicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));	    			
	    	}	    	
	    }		
	}
	
	/**
	 * Applies the mode to the service, the local playlist, the indicator and REPEAT_MODE in
	 * preferences, then shows the toast if there is text; the menu paths pass null and show none.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// Update settings
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}		
		// Update indicator
		this.updateRepeatIndicator(repeatMode);
		// Save setting
		SharedPreferences settings =
			this.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
		        editor.putString("REPEAT_MODE", repeatMode.name());									
		        editor.commit();
			}
		}
		// Display toast, if any
		if ((toastText != null) && (toastText.length() > 0)) {
			this.showToast(toastText);
		}		
	}	
	
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
	        // Created once with empty text and reused, so repeated calls replace the shown
	        // message.
	        if (toast == null) {
	        	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (toast != null) {
		        toast.setText(text);
		        toast.show();	        	
	        }			
		}
	}
	
	/**
	 * Exactly one of Play and Pause is visible: Pause only when play is true and the service holds
	 * this playlist. Example: play true while the service plays another playlist shows Play.
	 */
	void updatePlayPauseButtons(boolean play) {
		boolean playlistPlaying =
			(play && this.isPlaylistPlaying());
		if (this.playButton == null) {
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (playlistPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}			
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (playlistPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}			
		}
	}

	// Checks whether a downloaded copy of the track exists in the cache
	boolean isTrackCached(String uri) {
		// False without a cache service or with a null or empty URI; otherwise true only if the
		// file at the path the cache service reports exists.
		return (this.audioCacheService != null)
			&& (uri != null)
			&& (uri.length() > 0)
			&& (new File(this.audioCacheService.getFilePath(uri)).exists());
	}

	/**
	 * position serves both as playlist index and as adapter position, and the list adapter must
	 * already be set. Nothing is sent without an item or a service.
	 */
	void playTrack(int position) {
	    if (this.playlist != null) {
	    	this.playlist.setCurrentIndex(position);
	    }
        AudioItem audioItem =
        	(AudioItem)getListAdapter().getItem(position);
        if ((audioItem != null) && (this.audioService != null)) {
        	// The service gets this playlist, player type 0 and a cleared resume flag before the
        	// play intent with TRACK_INDEX goes out.
        	this.audioService.setPlaylist(this.playlist);
            this.audioService.setPlayerType(0);
            this.audioService.setResumePending(false);     
            Intent intent =
            	new Intent(
            		this.audioService.getPlayAction(),
            		null,
                    this,
                    this.audioService.getClass());
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
            startService(intent);	                  	
	    	// totalTimeView is dropped so setTotalTime looks it up again.
	    	this.totalTimeView = null;
	    	// Without a binding the play intent itself is used to bind; otherwise the seek bar is
	    	// refreshed right away.
	    	if (!this.isServiceBound) {
	    		this.bindRequested = true;
	    		this.bindService(intent, this.audioServiceConnection,
	    			Context.BIND_AUTO_CREATE);
	    	} else {
	    		this.updateSeekBar();
	    	}
        }		
	}
	
	/**
	 * Hands newPlaylist to the service, keeping the service's current track selected in it.
	 * Without a service or new playlist nothing happens; if the service has no playlist the new
	 * one is set directly.
	 */
	void mergePlaylist(Playlist newPlaylist) {
		if ((this.audioService != null)
			&& (newPlaylist != null)) {
			Playlist currentPlaylist =
				this.audioService.getPlaylist();
			if (currentPlaylist != null) {
				// prepareComparison is called before the isIdentical and isSamePlaylist checks
				// below.
				Playlist.prepareComparison();
				// The identity check uses this.playlist; when it already matches the service's
				// playlist, the track search is skipped and only the playback state is copied.
				if (!currentPlaylist.isIdentical(this.playlist)) {
					if (currentPlaylist.isSamePlaylist(newPlaylist)) {
						// Find matching track in new playlist
						int newTrackIndex = -1;
						int currentTrackIndex =
							currentPlaylist.getCurrentIndex();
						// The service's current index is kept when the item there is the service's
						// current item; otherwise the item is searched in the new playlist, first
						// by item, then by URI. Example: index 3 does not hold current item X, and
						// the new list holds X at 5, so indexOf gives 5.
						if ((currentTrackIndex != -1)
								&& (AudioItem.isSame(currentPlaylist.getItem(currentTrackIndex),
										this.audioService.getCurrentItem()))) {
							// Matching track found at the same index
							newTrackIndex = currentTrackIndex; 
						} else {
							AudioItem audioItem =
								this.audioService.getCurrentItem();
							if (audioItem != null) {
								newTrackIndex =
									newPlaylist.indexOf(audioItem);
								// If the item is not found, the lookup is retried with
								// audioItem.getUri(); -1 still means no match.
								if (newTrackIndex == -1) {
									newTrackIndex =
										newPlaylist.indexOfUri(
											audioItem.getUri());
								}
							}
						}							
				        // newPlaylist.setCurrentIndex() is called only when newPlaylist.isValidIndex() accepts the index,
				        // so no match leaves the selection unchanged.
				        if (newPlaylist.isValidIndex(newTrackIndex)) {
				        	newPlaylist.setCurrentIndex(newTrackIndex);
				        }
					} else {
						// A different playlist in the service is left untouched: the method
						// returns before setPlaylist.
						return;
					}
				}
				// The new playlist takes over the service's playback state.
				newPlaylist.setPlaybackState(
					this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.setPlayerType(0);			
		}
	}	
	
	private void setTotalTime(String timeStr) {
		if (totalTimeView == null) {
        	this.totalTimeView = (TextView)this.findViewById(
		   		R.id.time_total);
		}
	    if (totalTimeView != null) {
	    	totalTimeView.setText(timeStr);
	    }
	}	
	
    private String getRingtoneTypeName(int type) {
    	String typeName;
        // Maps the three RingtoneManager types to display names; any other value throws
        // IllegalArgumentException.
        switch (type) {
	        case RingtoneManager.TYPE_RINGTONE:
	    		typeName = this.getString(R.string.ringtone);
	    		break;
	        case RingtoneManager.TYPE_NOTIFICATION:
	    		typeName = this.getString(R.string.notification_sound);
	    		break;
	        case RingtoneManager.TYPE_ALARM:
	    		typeName = this.getString(R.string.alarm_sound);
	    		break;
	        default:
	            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
	
	void setCurrentTime(String timeStr) {
		if (currentTimeView == null) {
    		this.currentTimeView = (TextView)this.findViewById(
			   	R.id.time_current);
		}
	    if (currentTimeView != null) {
	    	currentTimeView.setText(timeStr);
	    }
	}
	
	final void setTrackTitle(String text) {
		// statusText is updated before the view lookup, so it is kept even when no title view
		// exists.
		this.statusText = text;
		if (this.trackTitleView == null) {
	    	this.trackTitleView = (TextView)findViewById(R.id.track_title);
		}
	    if (this.trackTitleView != null) {
	    		this.trackTitleView.setText(text);
	    }		
	}
	
	// Downloads and expands playlist
	final void expandPlaylist() {
        // Publishes a playlist with the static id and current modes but no tracks set as the
        // manager's current playlist, then sends EXPAND with the four array resource ids, the save
        // file name and SAVE_AFTER_EXPANDING true; PlaylistManagerReceiver handles the
        // PLAYLIST_EXPANDED or ERROR reply.
        Intent intent =
	        new Intent(
	        	"com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.action.EXPAND",
	        	null,
	        	this.getApplicationContext(),
	        	Audio29066_PlaylistManager.class);	            		
		Playlist currentPlaylist =
	    	new PlaylistBuilder(this)
				.setId("Audio29066/playlist_269580_214224_29066")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setActivityClassName(this.getClass().getName())
				.build();
		if (currentPlaylist != null) {	            
            Audio29066_PlaylistManager.setCurrentPlaylist(currentPlaylist);			
	        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
	        	R.array.Audio29066_track_files);
	        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
	    		R.array.Audio29066_track_titles);
	        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    		R.array.Audio29066_track_descriptions);
	        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    		R.array.Audio29066_track_types);       
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
		    	"Audio29066_playlist.json");
			intent.putExtra(
				"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			this.startService(intent);	
	        // The spinner is shown, or deferred until the menu exists.
	        this.showProgressIndicator();		
		} else {
 	        // If no playlist could be built, a toast reports it and the list is redrawn with the
 	        // current playlist.
 	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
 	        this.updateListAdapter(this.getListView());
		}
	}
	
	final RepeatMode getRepeatMode() {	
		RepeatMode repeatMode = null;		
		// Read mode from settings
		SharedPreferences settings =
			this.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);	        	
		if (settings != null) {
	        // The stored value under REPEAT_MODE, default OFF; a stored string that names no
	        // constant makes valueOf throw IllegalArgumentException.
	        repeatMode =
	        	RepeatMode.valueOf(
	        	settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// The playlist, service and OFF fallbacks apply only when no preferences object is
		// returned.
		if (repeatMode == null) { 
			if (this.playlist != null) {
		    	repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}	
	
	final PlaylistMode getPlaylistMode() {	
		PlaylistMode playlistMode = null;		
		// Read mode from settings
		SharedPreferences settings =
			this.getSharedPreferences(
				"com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);	        	
		if (settings != null) {
	        // Same scheme under PLAYLIST_MODE, with SEQUENTIAL as default.
	        playlistMode =
	        	PlaylistMode.valueOf(
	        	settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) { 
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			} else if ((this.audioService != null)) {
				playlistMode = this.audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;											
			}
		}
		return playlistMode;
	}	
	
	private void saveListPosition() {
		ListView listView = this.getListView();
        // The first visible row and its top offset are stored, e.g. row 12 scrolled 30 px up gives
        // listIndex 12 and listTop -30; with no child views listTop is 0.
        int listIndex = listView.getFirstVisiblePosition();	            
        View childView = listView.getChildAt(0);
        int listTop = (childView == null) ? 0 : childView.getTop();
        // Save list position in app settings
        SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Playback state and current track are stored only when there is a playlist.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());            	
                }
                editor.commit();
            }
        }		
	} 
	 
	/**
	 * True only with both a bound service and a playlist; the match is decided by isSamePlaylist on
	 * the service's playlist.
	 */
	final boolean isPlaylistPlaying() {
		return (this.audioService != null)
			&& (this.playlist != null)
				&& (this.playlist.isSamePlaylist(
					this.audioService.getPlaylist()));
	}	
	
    private boolean hasPhoneService() {
    	// Assumed true when no TelephonyManager is available; otherwise false only for
    	// PHONE_TYPE_NONE.
    	boolean hasPhoneService = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
        	hasPhoneService =
        		telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasPhoneService;
    }
    
    private Intent createShareIntent() {
        String nowPlayingText = "";
        String titleText;
        // Text sources in order: a prepared service's now-playing text unless it is no_track, plus
        // its current item's shareable URI; else the local playlist's current item description;
        // else listening_to with the app title. Example: now-playing "T" without a shareable URI
        // gives listening_to filled with "T".
        if ((this.audioService != null)
        		&& (this.audioService.isPrepared())) {
            titleText = this.audioService.getNowPlayingText();
            if (titleText != null && titleText.length() > 0
            		&& (!titleText.equals(this.getString(
            			R.string.no_track)))) {
                nowPlayingText
                	= this.getString(R.string.listening_to, titleText);
            }
            AudioItem audioItem =
            	this.audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.hasShareableUri()) {
                	if (nowPlayingText.length() > 0) {
                		nowPlayingText += " ";
                	}
                    nowPlayingText += audioItem.getUri();
                }                	
            }
        } else if (playlist != null) {
			// With no current index (-1) the fallback text is used.
			int itemIndex = this.playlist.getCurrentIndex();
			if (itemIndex != -1) {
				// Get selected track description
				AudioItem currentTrack =
					this.playlist.getCurrentItem();
				nowPlayingText = this.getTrackDescription(currentTrack);
			}       	
        }
        if ((nowPlayingText == null)
        		|| (nowPlayingText.length() == 0)) {
        	nowPlayingText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }        
        Intent sendIntent = new Intent(Intent.ACTION_SEND); 
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return sendIntent;
    }

	private void showProgressIndicator() {		
		// Without a refresh item the request is recorded in progressVisible for
		// onCreateOptionsMenu to replay; with one, the progress layout becomes its action view and
		// the request is cleared.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressVisible = false;
		} else {
			this.progressVisible = true;
		}
	}

	final void hideProgressIndicator() {
		// Clears both the action view and any deferred request.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.progressVisible = false;
	}
	
	final void updateSeekBar() {		
		// The seek bar is looked up on every call because onStop clears it; it is enabled only
		// when the service holds this playlist.
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if ((this.audioService != null)
					&& (this.isPlaylistPlaying())) {
				this.seekBar.setEnabled(true);	
				// When prepared, the maximum is the duration; a position of -1 shows 0 and 0:00, a
				// duration of -1 shows 0:00 total, and the title comes from the service if no
				// title view is cached yet.
				if (this.audioService.isPrepared()) {
					final int duration = audioService.getDuration();
					this.seekBar.setMax(duration);
					if (this.trackTitleView == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}
					final int elapsedTime = audioService.getPosition();						
					if (elapsedTime != -1) {
						this.seekBar.setProgress(elapsedTime);
						this.setCurrentTime((TimeFormatter.format(elapsedTime)));	                                            
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					final int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						this.setTotalTime(TimeFormatter.format(totalTime));
					} else {
						this.setTotalTime("0:00");
					}
					// While audioService.isPlaying() holds, the update runnable is reposted 1000 ms later.
					if (audioService.isPlaying()) {
						this.seekBar.postDelayed(seekUpdateRunnable, 1000L);
					}					
				} else {
					// Nothing is playing
					this.seekBar.setProgress(0);
				}
				// A new listener is attached on each call, and the play/pause buttons follow
				// isPlaying.
				this.seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
				this.updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Without this playlist in the service the bar is disabled and its progress left
				// as it is.
				this.seekBar.setEnabled(false);
			}
		}	    
	}
	
	// Saves the playlist to local storage
	final void savePlaylist() {
	    Intent intent =
	        	new Intent(
	        		"com.dalvitix.dev4.Igboaudiobible.Audio29066.PlaylistManager.action.SAVE", null,
	        		this,
	        		Audio29066_PlaylistManager.class);
       	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
            	"Audio29066_playlist.json");
       	// The playlist is published through setCurrentPlaylist before the SAVE intent, since the
       	// intent carries only the file name.
       	Audio29066_PlaylistManager.setCurrentPlaylist(this.playlist);
	    this.startService(intent);                	
	}	
}
