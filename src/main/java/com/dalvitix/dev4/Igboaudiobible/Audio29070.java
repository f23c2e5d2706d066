/*
 * Runs the list screen for one playlist built from string-array resources. It shows the tracks,
 * steers a bound AudioService with start-service intents, and mirrors its state in a seek bar,
 * play/pause buttons and time labels. onStart binds the service and registers three receivers that
 * update these views; onStop saves, unbinds and unregisters, so the cached views and the receivers
 * are live only between the two. An expandable playlist is loaded or expanded into a JSON file by
 * a playlist manager service whose broadcasts install the result. Shuffle and repeat modes live in
 * shared preferences and are pushed to both playlist and service.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

public class Audio29070 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Category and label passed to Analytics for each play or refresh event.
	 */
	private static final String SITE = "Audio";
	private static final String ANALYTICS_LABEL = "Audio29070";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; the maximum age sent with a load request when no fresh
	 * load is forced.
	 */
	private static final long ONE_DAY_MILLISECS = 86400000; 
	/**
	 * Shared by the load, expand and save requests so all three work on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio29070_playlist.json";
	protected static final String PLAY = "Play";
	private static final String REFRESH = "Refresh";
	private static boolean sPlaylistReady = true;
	private static final String TRACK_INFO = "Show Track Info";
	
	/**
	 * Dialog ids for showDialog and onCreateDialog: a DialogFactory dialog, the track-info view
	 * and the progress dialog shown while info loads.
	 */
	private static final int ACTIVITY_DROID_MESSAGE = 0;
	private static final int ACTIVITY_TRACK_INFO = 2;
	private static final int ACTIVITY_TRACK_INFO_PROGRESS = 3;
	
	/**
	 * Inflated track-info content, filled in onPrepareDialog and read for its scroll offset when
	 * state is saved.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info text, saved and restored across recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Running track-info loader; cancelled in onDestroy.
	 */
	TrackInfoTask3 infoTask;
	/**
	 * Item whose info is being fetched; saved to the bundle, and its presence after recreation
	 * forces a playlist load with age 0.
	 */
	AudioItem pendingItem;
	/**
	 * Set when the spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
	 * starts the spinner once the item is inflated.
	 */
	private boolean refreshSpinning;
	/**
	 * Keeps the refresh menu item; onCreateOptionsMenu removes it when false.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	private boolean playlistExpandable;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Added to every list position to get the playlist index, in clicks, context menus and their
	 * handlers.
	 */
	private int listOffset;
	/**
	 * When set, the next refreshList starts track 0 if the service is stopped or active on another
	 * playlist, then clears the flag.
	 */
	boolean pendingPlaybackSync;
	
	public static final String EXTRA_PLAYER_TYPE = "com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE";
	
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme.
	 */
	int themeId = -1;
	/**
	 * One toast reused by showToast, so a new message replaces the text of the one on screen.
	 */
	private Toast toast = null;
	/**
	 * The two flags keep onStart from binding a second time and tell onStop whether unbindService
	 * is due.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * Gate the ringtone, notification, alarm and share context-menu entries and the share action
	 * item.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean blinkVisible = false;
	
	/**
	 * Views are looked up lazily and cached; onStop clears trackTitleView and seekBar so they are
	 * found again after a restart.
	 */
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * Last text passed to setTrackTitle, kept even without a view; saved with instance state and
	 * compared with no_track by the receivers.
	 */
	String statusText;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	
	/**
	 * seekUpdater runs the blink task for the paused label; seekRunnable is posted by
	 * refreshSeekBar one second ahead while playing.
	 */
	ProgressTimer seekUpdater;
	Runnable seekRunnable;
	/**
	 * Created when the activity is constructed and used to post error toasts from the track-info
	 * path.
	 */
	private final Handler handler = new Handler();
	/**
	 * Bound service; null until the connection supplies it and again after onDestroy, so nearly
	 * every control checks it first.
	 */
	AudioService audioService;
	boolean ready;
	private boolean retainingConfig;
	private ServiceConnection serviceConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Display rotation read in onCreate; stays -1 when no display is available.
	 */
	private int rotation = -1;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Audio29070CacheCleanupTask loadTask;
	/**
	 * This screen's playlist; replaced when the manager broadcasts a loaded or expanded one.
	 */
	Playlist playlist;
	CacheStore pendingLoad;
	/**
	 * Track-info fields shown by onPrepareDialog and carried through the saved-instance bundle.
	 */
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoTitle;
	/**
	 * Cache service when bound; the cache actions fall back to start-service intents while it is
	 * null.
	 */
	AudioCacheService cacheService;
	/**
	 * List scroll state saved in onSaveInstanceState, restored once in onResume, then cleared.
	 */
	private Parcelable listState;
	private Audio29070$AudioServiceReceiver audioServiceReceiver;
	private Audio29070$PlaylistManagerReceiver playlistManagerReceiver;
	private static HomeAsUpPolicy sActionBarHelper = new HomeAsUpPolicy();
	private Audio29070$SetRingtoneReceiver ringtoneReceiver;
	boolean showingTrackInfo;
	
	/**
	 * Listeners are built once per instance, because unbindService has to receive the same
	 * connection object that bindService got.
	 */
	public Audio29070() {
		serviceConnection = new AudioServiceConnectionAlt2(this);
		cacheConnection = new Audio29070CacheConnection(this);
		seekUpdater = new ProgressTimer(new Audio29070BlinkTask(this));
		seekRunnable = new Audio29070ProgressUpdater(this);
	}
	
	/**
	 * Builds share text for one item. Example: title "Song", artist "A", no album, year "1999"
	 * gives "Song (A, 1999)". A remote item also gets " " plus its URI. A non-empty result is
	 * wrapped in R.string.listening_to; a null item yields an empty string.
	 */
	private String describeItem(AudioItem item) {
		String title = "";
        
    	if (item != null) {
    		String itemTitle = item.getTitle();
    		
        	if (itemTitle != null && itemTitle.length() > 0) {
        		String artist = item.getArtist(); 
        		String album = item.getAlbum();
        		String year = item.getYear();
        		boolean haveArtist = (artist != null && artist.length() > 0);
        		boolean haveAlbum = (album != null && album.length() > 0);
        		boolean haveYear = (year != null && year.length() > 0);
        		
        		title = itemTitle; 
        		
        		if (haveArtist || haveAlbum || haveYear) {
        			title += " (";
    				String sep = ", ";
        			
        			if (haveArtist) {
        				title += artist;
        				
        				if (haveAlbum) {
        					title += sep + album;
        				}
        				if (haveYear) {
        					title += sep + year;
        				}
        			} else if (haveAlbum) {
        				title += album;
        				
        				if (haveYear) {
        					title += sep + year;
        				}
        			} else if (haveYear) {
        				title += year;
        			}
        			
        			title += ")";
        		}
        		if (item.hasShareableUri()) {
        			if (title.length() > 0) {
        				title += " ";
        			}
        			title += item.getUri();
        		}
        	} else {
        		String url = item.getUri();
        		
        		if (url != null && url.length() > 0) {
        			title = item.getUri();
        		}
        	}
    	}
    	
    	return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}
    
    /**
     * Checks storage, playlist, index and track type in turn, each failure with its own toast,
     * then hands the item, the playlist folder and the RingtoneManager type to SetRingtoneService.
     * getRingtoneTypeName throws for any type other than ringtone, notification or alarm.
     */
    private void setRingtoneFromItem(int index, int type) {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				
				if (item != null) {
					if (!item.getTrackType().isLiveStream()) {
						// A ringtone needs a phone radio; notification and alarm sounds are
						// allowed on devices without one.
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		} 
    }

    /**
     * Asks the playlist manager to load PLAYLIST_FILENAME; the answer arrives as PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver. Callers pass 0 when they want a fresh
     * load.
     */
    private void loadPlaylist(long playlistAge) {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.action.LOAD", null, this, Audio29070_PlaylistManager.class);
		
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistAge);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and only swaps its playlist later, restores the scroll
	 * position stored by savePlaylistPosition, then runs any pending playback sync. A null list
	 * skips all of it, the sync included.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29070);
				setListAdapter(adapter);
				
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if (adapter != null) {	
					adapter.setPlaylist(playlist);
				}
			}
			
			// getPreferences is private to this activity and separate from the shared
			// AudioActivity file that holds the modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE); 
			
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(position, top);
			}
			
			if (pendingPlaybackSync && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean sameAsService = playlist.isSamePlaylist(servicePlaylist);
				// Example: service stopped, play track 0; service active on this same playlist,
				// leave it playing.
				if (audioService.isStopped() || (audioService.isActive() && !sameAsService)) {
					playTrack(0);
				}
				pendingPlaybackSync = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist, then to the service's playlist, updates the icon,
	 * persists the mode and shows the toast if one is given.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			
			// Turning shuffle on reshuffles at once; SEQUENTIAL only sets the mode.
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				// The service copy is reshuffled only when its order differs from the freshly
				// shuffled local one, so a shared order is not shuffled twice; with no local
				// playlist it is always reshuffled.
				boolean sameAsService = playlist != null ? servicePlaylist.hasSameOrder(playlist) : false;
				
				if (!sameAsService) {
					servicePlaylist.shuffle();
				}
			} 
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE); 
		
		if (prefs != null) {
			Editor editor = prefs.edit();
			
			if (editor != null) {
				// getShuffleMode reads this back with valueOf, so the stored value must be an enum
				// constant name.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF :
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ALL_TRACKS :
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				default :
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the local playlist, updates the icon, stores REPEAT_MODE
	 * for getRepeatMode and shows any toast given.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE); 
		
		if (prefs != null) {
			Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Empty or null messages are dropped; the toast is created once and its text replaced on later
	 * calls.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when isPlaying is true and the service
	 * is on this playlist. Example: isPlaying true with the service on another playlist still
	 * shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isThisSelected = isPlaying && isPlayingThisPlaylist();
    	
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
   		if (playButton != null) {
   			if (isThisSelected) {
   				playButton.setVisibility(View.GONE);
   			} else {
   				playButton.setVisibility(View.VISIBLE);
   			}
   		}
   		if (pauseButton == null) {
   			pauseButton = (ImageButton)findViewById(R.id.pause);
   		}
   		if (pauseButton != null) {
   			if (isThisSelected) {
   				pauseButton.setVisibility(View.VISIBLE);
   			} else {
   				pauseButton.setVisibility(View.GONE);
   			}
   		}
    }
    
	/**
	 * Makes index current, points the service at this playlist and sends it the play action with
	 * TRACK_INDEX; nothing happens while the service is unbound.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The item is read from the list adapter, so this relies on refreshList having set one.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setResumePending(false);
				
				Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				
				service.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", index);
				startService(service);
				// A null title view makes refreshSeekBar reload the now-playing text.
				trackTitleView = null;
				
				// If not yet bound, the same intent is bound; when already bound the seek bar is
				// refreshed at once.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Defaults to true when no TelephonyManager is available; false only for PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean cellular = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
	
		if (manager != null) {
			cellular = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 
		}
		
		return cellular;
	}
	
	/**
	 * With a prepared service it shares the now-playing text plus the current item's shareable
	 * URI; otherwise it describes the playlist's current item. If both yield nothing it shares
	 * "listening to" plus the screen title. The no_track text is never shared.
	 */
	private Intent buildShareIntent() {
		String description = "";
		
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			
        	if (title != null && title.length() > 0) {
        		if (!title.equals(getString(R.string.no_track))) {
        			description = getString(R.string.listening_to, title);
        		}
        	}
    		
    		AudioItem item = audioService.getCurrentItem();
    		
    		if (item != null && item.hasShareableUri()) {
    			if (description.length() > 0) {
    				description += " ";
    			}
    			description += item.getUri();
    		} 
		} else {
			// -1 means the playlist has no current track.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				description = describeItem(playlist.getCurrentItem());
			}	
		}
		
		if (description.length() == 0) {    		
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		return intent;
	}

	/**
	 * Without a refresh menu item yet, only records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}
    
	/**
	 * True only with a bound cache service and a non-empty URI whose cache path exists on disk.
	 */
	static boolean isTrackCached(Audio29070 a, String uri) {
		return a.cacheService != null && uri != null && uri.length() > 0 && new File(a.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Resets progress and the label to 0:00, looking the seek bar up if it is not cached.
	 */
	static void resetSeekBar(Audio29070 a) {
		if (a.seekBar == null) {
			a.seekBar = (SeekBar)a.findViewById(R.id.seekbar);
		}
		if (a.seekBar != null) {
			a.seekBar.setProgress(0);
		}
		a.setCurrentTime("0:00");
	}

	/**
	 * Stops the blink timer and leaves the label visible; it does nothing unless both exist.
	 */
	static void showCurrentTimeLabel(Audio29070 a) {
		if (a.seekUpdater != null && a.timeCurrent != null) {
			a.seekUpdater.stop();
			a.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts seekUpdater, which runs the blink task; the receivers call this for the paused state.
	 */
	static void blinkCurrentTimeLabel(Audio29070 a) {
		if (a.seekUpdater != null) {
			a.seekUpdater.start();
		}
	}

	/**
	 * Static wrappers let the receivers and helper classes reach private members and state.
	 */
	static void updateModeIndicators(Audio29070 a) {
		a.updateShuffleIndicator(a.getShuffleMode());
		a.updateRepeatIndicator(a.getRepeatMode());
	}

	static void playFirstTrack(Audio29070 a) {
		a.playTrack(0);
	}

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	static void setCurrentTime(Audio29070 a, String str) {
		a.setCurrentTime(str);
	}

	/**
	 * The track-info helpers' steps: drop the item that was loading, start the info text at its
	 * top, and drop the finished or cancelled info task.
	 */
	static void clearTrackInfo(Audio29070 a) {
		a.pendingItem = null;
	}

	static void updateTrackInfoViews(Audio29070 a) {
		a.trackInfoScrollY = 0;
	}

	static void refreshTrackInfo(Audio29070 a) {
		a.infoTask = null;
	}

	/**
	 * Looks the label up once and caches it; a missing view skips the text.
	 */
	void setCurrentTime(String str) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(str);
		}
	}

	private void setTotalTime(String str) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(str);
		}
	}

	/**
	 * Clears the action view and the pending flag, so a later menu inflate does not restart the
	 * spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * Looks the seek bar up again on each call. On this playlist it enables the bar; when prepared
	 * it sets max, position and both time labels and, while playing, posts seekRunnable after 1000
	 * ms. An unprepared service only resets progress. Otherwise the bar is disabled.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				int seekPos;
				int totalMS;
				
				seekBar.setEnabled(true);
						
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					seekPos = audioService.getPosition();
					// A position of -1 is shown as 0 and 0:00.
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.format(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					totalMS = audioService.getDuration();
					// A duration of -1 is shown as 0:00.
					if (totalMS != -1) {
						setTotalTime(TimeFormatter.format(totalMS));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio29070SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Preferences win: with OFF as their default the result is non-null whenever they exist, so
	 * the playlist and service fallbacks run only without preferences. valueOf throws if the
	 * stored name matches no constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE); 
		
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE); 
		
		if (prefs != null) {
			shuffleMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}
    
	/**
	 * Installs a playlist built without setTracks, using the current modes, as the manager's
	 * current one, then sends EXPAND with the track resource arrays and the file name. The spinner
	 * starts here; PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29070_PlaylistManager.class);
		
		// Uses the same id as the non-expandable playlist built in onCreate.
		Playlist playlistObj = new PlaylistBuilder(this)
			.setId("Audio29070/playlist_269580_214224_29070")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		
		if (playlistObj != null) {
			Audio29070_PlaylistManager.setCurrentPlaylist(playlistObj);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29070_track_files);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29070_track_titles);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29070_track_descriptions);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29070_track_types);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// Without a playlist the saved one is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	 
	/**
	 * False when the service or playlist is missing; otherwise isSamePlaylist decides, even when
	 * the service has no playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isThisPlaylist = false;
		
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			isThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
		}
		
		return isThisPlaylist;
	}
	
	/**
	 * The manager takes the playlist from its static current slot, so it is set before the SAVE
	 * request goes out.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.action.SAVE", null, this, Audio29070_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio29070_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * statusText is recorded even without a view so it can be saved and compared later.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}	
	
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Controls act through start-service intents and need a bound service; prev and next fall back
	 * to moving the local playlist.
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
	    		if (audioService != null) {
	    			audioService.setPlaylist(playlist);
	    			audioService.setPlayerType(0);
	    			
	    			Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    			
	    			// Playback restarts at the playlist's current index, or 0 without a playlist.
	    			service.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	    			service.putExtra(EXTRA_PLAYER_TYPE, 0);
	    			startService(service);
	    			Analytics.trackEvent(SITE, PLAY, ANALYTICS_LABEL);
	    		}
	    	} else if (id == R.id.pause) {
	    		if (audioService != null) {
	    			Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    			startService(service);
	    		}
	    	} else if (id == R.id.stop) {
	    		if (audioService != null) {
	    			Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(service);
	    		}
	    	} else if (id == R.id.prev) {
	    		// On the service's playlist the service moves; otherwise only the local current
	    		// index changes and the list is redrawn.
	    		if (isPlayingThisPlaylist()) {
	    			Intent service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	    			startService(service);
	    		} else if (playlist != null) {
	    			playlist.moveToPrevious();
	    			ListAdapter adapter = getListAdapter();
	    			BaseAdapter baseAdapter = (BaseAdapter)adapter;
	    			
	    			if (baseAdapter != null) {
	    				baseAdapter.notifyDataSetChanged();
	    			}
	    		} else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	} else if (id == R.id.next) {
	    		if (isPlayingThisPlaylist()) {
					Intent service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(service);
	    		} else if (playlist != null) {
	    			playlist.moveToNext(AdvanceReason.MANUAL);
	    			ListAdapter adapter = getListAdapter();
	    			BaseAdapter baseAdapter = (BaseAdapter)adapter;
	    			
	    			if (baseAdapter != null) {
	    				baseAdapter.notifyDataSetChanged();
	    			}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		// Toggles; any mode other than SEQUENTIAL turns shuffle off.
	    		PlaylistMode mode = getShuffleMode();
	    		
	    		if (mode == PlaylistMode.SEQUENTIAL) {
	    			setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
	    		} else {
	    			setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
	    		}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		RepeatMode mode = getRepeatMode();
	    		
	    		// Cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
	    		switch (mode) {
	    			case OFF :
	    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    				break;
	    			case ONE_TRACK :
	    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    				break;
	    			case ALL_TRACKS :
	    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    				break;
	    			default :
	    				break;
	    		}
	    	}
		}
	}
	
	/**
	 * Menu items carry the list position as their id and the action as their group; listOffset
	 * turns the position into a playlist index. Unknown groups and id -1 go to super.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int index = item.getItemId();
		
		if (index != -1) {
			index += listOffset;
			
			switch (item.getGroupId()) {
				case 1 :
					if (ringtoneEnabled) {
						setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2 :
					if (notificationEnabled) {
						setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3 :
					if (alarmEnabled) {
						setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4 :
					if (shareEnabled) {
						Intent intent = null;
						
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							
							if (audioItem != null) {
					    		String description = describeItem(audioItem);
							
					    		if (description.length() == 0) {
					    			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
					    		}
					    		intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							// onPrepareDialog picks up pendingItem and starts the matching info
							// loader.
							showDialog(ACTIVITY_TRACK_INFO_PROGRESS);
						}
					}
					break;
				case 11 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							// Groups 11 and 12 download a downloadable, non-live track through the
							// bound cache service or a DOWNLOAD intent; 11 asks for autoplay and
							// 12 does not.
							if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.downloadAudio(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEvent(SITE, PLAY, ANALYTICS_LABEL);
							}
						}
					}
					break;
				case 12 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.downloadAudio(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13 :
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14 :
					playTrack(index);
					Analytics.trackEvent(SITE, PLAY, ANALYTICS_LABEL);
					break;
				case 15 :
					playTrack(index);
					Analytics.trackEvent(SITE, PLAY, ANALYTICS_LABEL);
					break;
				case 16 :
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
	
						// Groups 16 and 17 pause or stop only when the chosen row is the current
						// track of the service's playlist.
						if (isThisPlaylist && playlist.isCurrentIndex(index)) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							Intent service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(service);
						}
					}
					break;
				case 17 :
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
	
						if (isThisPlaylist && playlist.isCurrentIndex(index)) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(service);
						}
					}
					break;
				case 18 :
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
						boolean changed;
						
						// Restarting the current track seeks to 0 and clears its cached progress;
						// any other row only clears progress, which needs the cache service.
						if (isThisPlaylist && playlist.isCurrentIndex(index)) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							ListAdapter adapter = getListAdapter();
							BaseAdapter baseAdapter = (BaseAdapter)adapter;
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19 :
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteAudio(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
					default :
						handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into the stub; if inflation yields nothing the stub is
		// hidden.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View controlsV1 = controlsStub.inflate();
			
			if (controlsV1 == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView)controlsV1.findViewById(R.id.track_title);
				
				if (title != null) {
					try {
						// ColorParser throws IllegalArgumentException on bad text, and the
						// layout's color then stays.
						title.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Proceed with the default color.
					}
				}
			}
		}
		
        // Play, pause, prev, next and the two mode boxes all route their clicks through onClick.
        if (playButton == null) {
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
        
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        
        if (button != null) {
        	button.setOnClickListener(this);
        }
    	button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
        	button.setOnClickListener(this);
        }

        View button2 = findViewById(R.id.indicator_shuffle_box);
        
        if (button2 != null) {
        	button2.setOnClickListener(this);
        }
        button2 = findViewById(R.id.indicator_repeat_box);
        if (button2 != null) {
        	button2.setOnClickListener(this);
        }
		
        Analytics.init(this);
        
        if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
        
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
		ListView listView = getListView();
		
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29070_background_image);
    	}
		
		boolean needNewTask = false;
		
		// Restores the track-info fields, title text and refresh flags written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (pendingItem != null) {
				needNewTask = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingPlaybackSync = false;
		
		// The playlist source is chosen only when no load or expand is running; otherwise the
		// manager's broadcast installs the playlist.
		if (!Audio29070_PlaylistManager.isLoadingOrExpanding(this)) {		
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio29070_track_types, R.array.Audio29070_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// Age 0 when track info was showing or being fetched, otherwise one day.
				loadPlaylist(showingTrackInfo || needNewTask ? 0L : ONE_DAY_MILLISECS);
			} else {		
				// Non-expandable: the playlist is built straight from the resource arrays and
				// shown.
				PlaylistBuilder builder = new PlaylistBuilder(this)
				    .setId("Audio29070/playlist_269580_214224_29070")
					.setTracks(this, R.array.Audio29070_track_files,
						  R.array.Audio29070_track_titles,
						  R.array.Audio29070_track_descriptions,
						  R.array.Audio29070_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName());
				
				playlist = builder.build();
				refreshList(listView);
			}
		} else {
			// During a running job the flags are recomputed only on a fresh start; after
			// recreation the bundle's values stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio29070_track_types, R.array.Audio29070_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio29070_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ThemeApplier.apply(this);
		WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		if (manager != null) {
			Display display = manager.getDefaultDisplay();
			
			if (display != null) {
				rotation = display.getRotation();
			}
		}
	}
	
	/**
	 * Each entry uses the list position as its id and an action group decoded by
	 * onContextItemSelected; nothing is added for an invalid index.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}			
			// The ringtone entry also needs a phone radio.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	private String getRingtoneTypeName(int type) {
		String name = null;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :
				name =  getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				name = getString(R.string.alarm_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * Builds the progress and track-info dialogs once; their contents are set in onPrepareDialog
	 * each time they are shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
			case ACTIVITY_TRACK_INFO_PROGRESS :
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio29070CancelTrackInfoListener(this));
				break;
			case ACTIVITY_TRACK_INFO :
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio29070OkListener(this))
					.setOnCancelListener(new Audio29070CancelListener(this))
					.create();
				break;
			case ACTIVITY_DROID_MESSAGE :
				dialog = DialogFactory.create(this);
				break;
			default :
				dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * The share provider gets an intent from buildShareIntent at inflate time. The refresh item is
	 * kept only with needRefreshAction, and a spinner asked for earlier starts now.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
        	
        	if (item != null) {
        		ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
        		
        		actionProvider.setShareHistoryFileName("share_history.xml");
        		actionProvider.setShareIntent(buildShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
		
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if (refreshSpinning) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the info task, drops the service reference and releases the background drawable.
	 */
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService oldService = audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}
	
	/**
	 * Hands a new playlist object to the service. If the service is on another playlist, it
	 * returns without touching the service. For another object of the same playlist it keeps the
	 * service's index only when that index still holds the service's current item; otherwise it
	 * looks the item up in the new playlist by item, then by URI. Example: service index 3 no
	 * longer holding its current item, found at 5, so the current index becomes 5.
	 */
	static void attachPlaylist(Audio29070 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
    
				if (!servicePlaylist.isIdentical(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					
					int pos = servicePlaylist.getCurrentIndex();
					
					if (pos == -1 || !AudioItem.isSame(servicePlaylist.getItem(pos), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						
						pos = -1;
						
						if (item != null) {
							pos = playlist.indexOf(item);
							
							if (pos == -1) {
								pos = playlist.indexOfUri(item.getUri());
							}
						}
					}
					if (playlist.isValidIndex(pos)) {
						playlist.setCurrentIndex(pos);
					}
				} 
				// Mirrors the service's playback state into the new playlist.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist); 
			activity.audioService.setPlayerType(0);
		} 
	}
	
	/**
	 * Negative indexes are ignored; every other click starts that track.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent(SITE, PLAY, ANALYTICS_LABEL);
		}
		
		super.onListItemClick(l, v, position, id);
	}	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
	    	case R.id.stop :
	    		if (audioService != null) {
	    			Intent service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(service);
	    		}
	    		handled = true;
	    		break;
	    	case R.id.refresh :
	    		// The scroll position is saved first so refreshList can restore it once the
	    		// expanded playlist arrives.
	    		savePlaylistPosition();
	    		expandPlaylist();
	    		Analytics.trackEvent(SITE, REFRESH, ANALYTICS_LABEL);
	    		Analytics.logEvent(SITE, REFRESH, null);
	    		handled = true;
	    		break;
	    	
	    	case R.id.share :
	    		startActivity(buildShareIntent());
	    		handled = true;
	    		break;
	    	case R.id.shuffle_mode_on :
	    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    		break;
	    	case R.id.shuffle_mode_off :
	    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    		break;
	    	case R.id.repeat_mode_off :
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_single :
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_all :
	    		if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
	    		}
	    		break;
	    	case R.id.goto_current_track :
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		handled = true;
	    		break;
    	}
		
		// A false handled still lets ActionBarHelper and then super claim the item.
		if (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
        	return true;
        }
		return false;
	}
	
	/**
	 * Saves the list position on each pause so the next refreshList can restore it.
	 */
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaylistPosition();
		retainingConfig = false;
	}
	
	/**
	 * Stores the first visible row and its pixel offset (0 with no children), plus the playback
	 * state and current index, in this activity's preferences.
	 */
	private void savePlaylistPosition() {
		int position = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE); 
		
		if (prefs != null) {
			Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * For track info, each field's heading, rule and text show only when the field is non-empty;
	 * the title falls back to track_has_no_title. For progress, it starts the loader for
	 * pendingItem: a stream loader, an asset file descriptor or a URI loader.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == ACTIVITY_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View people = trackInfoView.findViewById(R.id.artist_heading);
				View people2 = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (people != null) {
						people.setVisibility(View.VISIBLE);
					}
					if (people2 != null) {
						people2.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (people != null) {
						people.setVisibility(View.GONE);
					}
					if (people2 != null) {
						people2.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				people = trackInfoView.findViewById(R.id.album_heading);
				people2 = trackInfoView.findViewById(R.id.album_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (people != null) {
						people.setVisibility(View.VISIBLE);
					}
					if (people2 != null) {
						people2.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoAlbum);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (people != null) {
						people.setVisibility(View.GONE);
					}
					if (people2 != null) {
						people2.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				people = trackInfoView.findViewById(R.id.year_heading);
				people2 = trackInfoView.findViewById(R.id.year_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (people != null) {
						people.setVisibility(View.VISIBLE);
					}
					if (people2 != null) {
						people2.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoYear);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (people != null) {
						people.setVisibility(View.GONE);
					}
					if (people2 != null) {
						people2.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				people = trackInfoView.findViewById(R.id.shoutcast_heading);
				people2 = trackInfoView.findViewById(R.id.shoutcast_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (people != null) {
						people.setVisibility(View.VISIBLE);
					}
					if (people2 != null) {
						people2.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoShoutcast);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (people != null) {
						people.setVisibility(View.GONE);
					}
					if (people2 != null) {
						people2.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				people = trackInfoView.findViewById(R.id.description_heading);
				people2 = trackInfoView.findViewById(R.id.description_line);
				artistText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (people != null) {
						people.setVisibility(View.VISIBLE);
					}
					if (people2 != null) {
						people2.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoDescription);	
						artistText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (scroller != null) {
							// Posted so it runs after the dialog has been laid out.
							scroller.post(new Audio29070ScrollTask(this, scroller));
						}
					}
				} else {
					if (people != null) {
						people.setVisibility(View.GONE);
					}
					if (people2 != null) {
						people2.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == ACTIVITY_TRACK_INFO_PROGRESS) {
			AudioItem item = pendingItem;
			
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingItem = item;
					ShowTrackInfoCallbackAlt callback = new ShowTrackInfoCallbackAlt(this, item);
					AssetFileTask task = new AssetFileTask(callback);
					infoTask = task;
					task.execute(new String[] {item.getUri()});
				} else {
					pendingItem = item;
					Audio29070TrackInfoCallback callback1 = new Audio29070TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoLoader loader = new AssetTrackInfoLoader(callback1);
						infoTask = loader;
						
						try {
							String relativePath = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							
							if (folder != null && !"".equals(folder)) {
								// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a
								// null or empty folder uses the URI as it is.
								relativePath = folder + "/" + relativePath;
							}
							loader.execute(new AssetFileDescriptor[] { getAssets().openFd(relativePath) });
						} catch (IOException ioe) {
							ioe.printStackTrace();
							infoTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new Audio29070TrackInfoErrorTask(this, item));
							}
						}
					} else {
						AudioInfoLoader loader = new AudioInfoLoader(callback1);
						infoTask = loader;
						loader.execute(new String[] { item.getUri() });	
					}
				}
			} else {
				// With no pending item, a toast task is posted and the failure is logged.
				if (handler != null) {
					handler.post(new Audio29070UnableToastTask(this));
				}
				Analytics.logEvent(SITE, TRACK_INFO, "Error (AudioItem null)");
			}
		} else if (id == ACTIVITY_DROID_MESSAGE) {
			DialogFactory.prepare(dialog);
		}
	}
	
	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				PlaylistMode mode = getShuffleMode();
				MenuItem item2;
				
				item2 = subMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (item2 != null) {
					item2.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int resId;
				MenuItem item2;
				
				switch (mode) {
					case OFF :
						resId = R.id.repeat_mode_off;
						break;
					case ALL_TRACKS :
						resId = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						resId = R.id.repeat_mode_single;
						break;
					default :
						resId = R.id.repeat_mode_off;
						break;
				}
				
				item2 = subMenu.findItem(resId);
				
				if (item2 != null) {
					item2.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for expandable playlists: re-expands when the stored status is EXPANDED and reloads
	 * with a one-day age when it is SAVED.
	 */
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio29070_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED){
				loadPlaylist(ONE_DAY_MILLISECS);
			}
		}
	}
	
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}
	
	/**
	 * The list state is applied here, after onCreate has set up the list, and is then dropped so
	 * it applies only once.
	 */
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance () {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes every value that onCreate and onRestoreInstanceState read back, including the
	 * track-info scroll offset while the dialog is showing.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollerView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollerView != null) {
				trackInfoScrollY = scrollerView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
    /**
     * Binds with a START intent when neither bound nor binding, registers each of the three
     * receivers once (a null field means unregistered), then refreshes the seek bar.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
    		serviceBinding = true;
    		Intent service = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
    		service.putExtra(EXTRA_PLAYER_TYPE, 0);
    		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    	}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio29070$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
    	}
		if (ringtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio29070$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29070.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio29070$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshSeekBar();
		Analytics.start(this, SITE);
	}
	
	/**
	 * Saves an expandable playlist unless a save or expand is already running, cancels loadTask,
	 * unbinds, unregisters the receivers and drops cached views so onStart rebuilds them.
	 */
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio29070_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds even while still binding, since bindService has already been called.
		if (serviceBound || serviceBinding) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.stop(this);
	}
	
	protected void onUserLeaveHint() {	
		AudioService service = audioService;
	}
}
