/*
 * Activity listing one audio playlist with play, pause, skip, shuffle and repeat controls, driving
 * a bound AudioService both by direct calls and by start-service intents. On create the playlist
 * is either built from resource arrays or, when expandable, requested from the playlist manager
 * service; the manager's broadcasts later install it through bindPlaylistAdapter and
 * syncServicePlaylist. Shuffle and repeat modes live in shared preferences and are pushed onto
 * both the shown playlist and the service. onStart binds the service and registers the three
 * receivers, and onStop saves the list, unbinds and unregisters them. Track info is fetched behind
 * a progress dialog whose prepare step starts a background loader.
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

public class Audio29051 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * One day in milliseconds (1000 * 60 * 60 * 24 = 86,400,000), the age limit sent to the
	 * playlist manager on normal loads.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
	/**
	 * Name of the preferences file that holds the shuffle and repeat modes; scroll and track state
	 * go to the per-activity getPreferences file instead.
	 */
	private static final String SHARED_PREFERENCES = "com.dalvitix.dev4.Igboaudiobible.AudioActivity";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int PROGRESS_DIALOG_ID = 3;
	/**
	 * File name the playlist manager is asked to load from and save to.
	 */
	private static final String PLAYLIST_FILENAME = "Audio29051_playlist.json";
	
	private static boolean defaultEnabled = true;
	private static HomeAsUpPolicy actionBarHelper = new HomeAsUpPolicy();
	
	/**
	 * Each receiver exists only between onStart and onStop; null means it is not registered.
	 */
	private Audio29051$AudioServiceReceiver audioServiceReceiver;
	private Audio29051$SetRingtoneReceiver setRingtoneReceiver;
	private Audio29051$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Null until the service is available, and cleared again in onDestroy.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	/**
	 * Track-info dialog state; these values are written to the instance state bundle and read back
	 * in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	/**
	 * Background loader for track info, set in onPrepareDialog and cancelled in onDestroy.
	 */
	TrackInfoTask3 trackInfoTask;
	private View trackInfoView;
	/**
	 * When true, onPrepareDialog fills the track info dialog from the stored fields.
	 */
	boolean showingTrackInfo;

	/**
	 * The audio receiver starts this timer while paused and stops it in the other states.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);
	Playlist playlist;
	/**
	 * When true, bindPlaylistAdapter starts track 0 if the service is stopped or busy with another
	 * list, then clears the flag.
	 */
	boolean playlistPending;
	private PlayerType playerType = PlayerType.STREAM;
	boolean serviceBound;

	/**
	 * Together with serviceConnected, keeps onStart from binding twice and tells onStop whether it
	 * must unbind.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	private boolean retainingInstance;
	private PlaylistCacheSyncTaskAlt refreshTask;
	/**
	 * canRefresh decides whether the refresh menu item is kept; refreshInProgress remembers a
	 * spinner request made before the menu existed.
	 */
	private boolean canRefresh;
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	private boolean playlistExpandable;
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	private boolean canShare = true;
	private boolean showShareAction = true;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Added to every list position to turn it into a playlist index.
	 */
	private int playlistOffset;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;
	boolean blinkVisible = false;
	private final Handler uiHandler = new Handler();
	
	/**
	 * -1 means the theme colour has not been looked up yet; onCreate fills it from
	 * ActionBarHelper.
	 */
	int themeColor = -1;
	private ImageView backgroundImage;
	
	/**
	 * Converts a millisecond position into display text through TimeFormatter.
	 */
	static String formatTime(int milliseconds) {
		return TimeFormatter.format(milliseconds);
	}

	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle. It is saved across recreation, and the receivers compare
	 * it with the no-track string.
	 */
	String statusText;
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;

	/**
	 * Builds share text from the title, a bracketed list of the known artist, album and year, and
	 * the URI when the item reports a shareable one. For example, title Song with artist A, no
	 * album and year 1999 gives Song (A, 1999). An item with no title falls back to its URI alone.
	 */
	private String buildListeningText(AudioItem item) {
		String rt = "";
		
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean artistIsKnown = (artist != null && artist.length() > 0);
				boolean albumIsKnown = (album != null && album.length() > 0);
				boolean yearIsKnown = (year != null && year.length() > 0);
				
				rt = title;
				// The brackets appear only when at least one of artist, album or year is
				// non-empty, so a bare title never gets an empty pair.
				if (artistIsKnown || albumIsKnown || yearIsKnown) {
					rt += " (";
					
					if (artistIsKnown) {
						rt += artist;
						
						if (albumIsKnown) 
							rt += ", " + album;
						if (yearIsKnown) 
							rt += ", " + year;
					} else if (albumIsKnown) {
						rt += album;
						
						if (yearIsKnown) 
							rt += ", " + year;
					} else if (yearIsKnown) {
						rt += year;
					}
					
					rt += ")";
				}
				
				if (item.hasShareableUri()) {
					if (rt.length() > 0) {
						rt += " ";
					}
					rt += item.getUri();
				}
			} else {
				// Without a title, the URI stands in for the whole text, and the shareable check
				// is not applied.
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					rt = item.getUri();
				}
			}
		}
		
		// The listening_to template is applied to a non-empty text. A null item, or one with no
		// title and no file name, gives an empty string, so the caller falls back to the title.
		return rt.length() > 0 ? getString(R.string.listening_to, rt) : "";
	}

	/**
	 * Checks in this order: external storage is mounted, a playlist exists, the index gives an
	 * item, the item is not a live stream, and a ringtone needs a phone radio. The first failed
	 * check shows a toast. When all pass, the item, the playlist folder and the type go to
	 * SetRingtoneService.
	 */
	private void setRingtone(int which, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(which)) {
					item = playlist.getItem(which);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if ((!isCellularPhone() && (type == RingtoneManager.TYPE_RINGTONE))) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}		
	}

	/**
	 * Sends the file name and maxAge to the playlist manager; the outcome is handled by
	 * PlaylistManagerReceiver's loaded and not-loaded branches.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.action.LOAD", null, this, Audio29051_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist, so
	 * the list keeps one adapter instance.
	 */
	void bindPlaylistAdapter(ListView listView) {
		if (listView == null)
			return;

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29051));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		// Restore the scroll position
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		// Index and top come from savePlaylistState; both default to 0, which shows the list from
		// the first row.
		if (state != null) {
			int index = state.getInt(LIST_INDEX_KEY, 0);
			int top = state.getInt(LIST_TOP_KEY, 0);
			getListView().setSelectionFromTop(index, top);
		}
		
		if (playlistPending && playlist != null && audioService != null) {
			boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			// Starts only when the service is idle, or active on a different list, so a list that
			// is already playing is not restarted.
			if (audioService.isStopped() || (audioService.isActive() && !isSamePlaylist)) {
				playTrack(0);
			}
			playlistPending = false;
		}
	}

	void updateShuffleIcon(PlaylistMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL: 
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE: 
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default: 
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the shown playlist and to the service's playlist, shuffling each when
	 * shuffle is switched on. Then it updates the icon, stores the mode name and shows the message
	 * if there is one.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null); 
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				// The service list is shuffled only when there is no shown list or hasSameOrder
				// finds that the two orders differ; a match skips the second shuffle.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);

		SharedPreferences globalState = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (globalState != null) {
			SharedPreferences.Editor stateEditor = globalState.edit();
			if (stateEditor != null) {
				stateEditor.putString(PLAYLIST_MODE_KEY, mode.name());
				// commit writes synchronously, so the next getPlaylistMode call reads the new
				// value.
				stateEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any value not listed falls back to the repeat-off icon.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF: 
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK: 
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS: 
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default: 
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike setPlaylistMode, this sets the repeat mode on the service itself rather than on the
	 * service's playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences globalState = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (globalState != null) {
			SharedPreferences.Editor stateEditor = globalState.edit();
			if (stateEditor != null) {
				stateEditor.putString(REPEAT_MODE_KEY, mode.name());
				stateEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Empty or null messages are ignored; the single shared Toast is created on first use.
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
	 * Exactly one of the play and pause buttons is visible. Pause shows only when the caller
	 * reports playing and the service holds this list, so another list's playback still shows play
	 * here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only when a cache service is set, the URI is non-empty and a file exists at the path
	 * the cache service maps the URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Load the selected track and listen to it.
	 * 
	 * @param index Index of the track to load and play.
	 */
	void playTrack(int index) {
		// Marks index as current and hands the playlist to the service, then starts the service
		// with a play intent carrying the index. If the service is not connected yet it also
		// binds; otherwise the seek bar is refreshed at once.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is read through the list adapter at the same index, so index must be valid for
		// the adapter as well as the playlist.
		AudioItem currentItem = (AudioItem) getListAdapter().getItem(index);
		if (currentItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setResumePending(false);
				
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", index);
				startService(playIntent);
				// Clearing the view makes the next updateSeekBar look it up again and set the
				// title from the service's now-playing text.
				trackTitleView = null;
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Points the service at the new playlist, keeping the current track if the
	 * service was already playing the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service already holds a list that differs from the shown one but counts as the
		// same playlist as newPlaylist, the new list's current index is moved to the track the
		// service is on. That index is the service list's own index, or else a match by item, or
		// else by URI. For example, a service list at index 3 whose item is the service's current
		// item gives 3. A different playlist returns early and the service keeps its list.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareComparison();
				if (!serviceList.isIdentical(playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index;
					if ((index = serviceList.getCurrentIndex()) == -1 
							|| !AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							if ((index = newPlaylist.indexOf(item)) == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// A failed search leaves -1, which isValidIndex rejects, so newPlaylist keeps
					// its own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied even when the two lists are identical.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getTypeLabel(int type) {
		String rt = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: 
			rt = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION: 
			rt = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM: 
			rt = getString(R.string.alarm_sound);
			break;
		default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return rt;
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * statusText is stored even when the title view cannot be found yet, so it can still be saved
	 * and restored.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist with no tracks set, carrying the current modes, places it in the manager's
	 * static slot, and asks the manager to fill it from the four resource arrays and save it. The
	 * PLAYLIST_EXPANDED broadcast then installs the result. If building fails, the built-in list
	 * is bound instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29051_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio29051/playlist_269580_214224_29051")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio29051_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29051_track_files);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29051_track_titles);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29051_track_descriptions);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29051_track_types);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Fall back to displaying the built-in list
			bindPlaylistAdapter(getListView());
		}
	}

	/**
	 * The stored name takes priority, and valueOf throws if the stored string is not a constant.
	 * The chain of playlist, then service, then OFF runs only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode rt = null;

		SharedPreferences globalState = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (globalState != null) {
			rt = RepeatMode.valueOf(globalState.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		}
		if (rt == null) {
			rt = (playlist != null ? playlist.getRepeatMode() : (audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF));
		}
		
		return rt;
	}

	/**
	 * Same order as getRepeatMode, with SEQUENTIAL as the stored default and the final fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode rt = null;

		SharedPreferences globalState = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (globalState != null) {
			rt = PlaylistMode.valueOf(globalState.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
		}
		if (rt == null) {
			rt = (playlist != null ? playlist.getPlaylistMode() : (audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL));
		}
		
		return rt;
	}

	/**
	 * Records the first visible row and its pixel offset; for example, row 12 scrolled 30 px up
	 * stores index 12 and top -30, which bindPlaylistAdapter passes to setSelectionFromTop. The
	 * playback state and current index are stored too when a playlist exists.
	 */
	private void savePlaylistState() {
		int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor stateEditor = state.edit();
			if (stateEditor != null) {
				stateEditor.putInt(LIST_INDEX_KEY, index);
				stateEditor.putInt(LIST_TOP_KEY, top);
				if (playlist != null) {
					stateEditor.putString(PLAYER_STATE_KEY, playlist.getPlaybackState().name());
					stateEditor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				stateEditor.commit();
			}
		}
	}

	/**
	 * False when either side is null, so callers can use it as a null check on the service.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Only a reported PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager is treated as
	 * a phone.
	 */
	private boolean isCellularPhone() {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
    		return false;
    	}
    	return true;
	}

	/**
	 * Prefers the service's now-playing text and current item URI while the service is prepared;
	 * otherwise uses the playlist's current item through buildListeningText. When neither gives
	 * any text, the activity title is used.
	 */
	private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			
			// The no-track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasShareableUri()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem playlistItem = playlist.getCurrentItem();
			description = buildListeningText(playlistItem);
		}
		
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
		}
		
		Intent rt = new Intent(Intent.ACTION_SEND);
		rt.setType("text/plain");
		rt.putExtra(Intent.EXTRA_TEXT, description);
		
		return rt;
	}

	/**
	 * If the menu item does not exist yet, the request is only remembered, and onCreateOptionsMenu
	 * replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Also clears any remembered request, so a later menu build does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Looks the seek bar up again on every call, since onStop clears it. The bar is enabled only
	 * while the service holds this list. When the service is prepared, the maximum, position and
	 * both time labels come from it, and -1 means unknown and shows as 0:00. While playing,
	 * progressRunnable is posted one second later.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared())  {
					// Set the seekbar maximum
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener object is attached on every call that reaches this point.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the list from its static slot, so the slot is set here before the save
	 * request is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.action.SAVE", null, this, Audio29051_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio29051_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the playlist to the service and starts at the playlist's current index, or 0
	 * without a playlist. Prev and next go through the service when it holds this list. Otherwise
	 * they only move the playlist's cursor and redraw the rows, without starting playback.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					playIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					Analytics.trackEvent("Audio", "Play", "Audio29051");
				}
			} else if (id == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (id == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between two modes: sequential turns shuffle on, and any other mode turns
				// it off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (mode) {
				case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The item id holds the list position and the group id the action; position plus
	 * playlistOffset gives the playlist index. An id of -1, or a group with no case, goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean rt = true;
		
		int index = item.getItemId();
		if (index != -1) {
			index += playlistOffset;
			switch (item.getGroupId()) {
			// Each ringtone-style action also rechecks its capability flag, so it does nothing
			// while that flag is off.
			case 1: if (canSetRingtone) setRingtone(index, RingtoneManager.TYPE_RINGTONE); break;
			case 2: if (canSetNotificationSound) setRingtone(index, RingtoneManager.TYPE_NOTIFICATION); break;
			case 3: if (canSetAlarmSound) setRingtone(index, RingtoneManager.TYPE_ALARM); break;
			case 4: if (canShare) {
				Intent intent = null;
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						String description = buildListeningText(item1);
						if (description.length() == 0) {
							description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
						}
						
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, description);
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
			// Stores the item and shows the progress dialog; onPrepareDialog then starts the
			// loader for trackInfoItem.
			case 6:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					
					if (item1 != null) {
						boolean useSpeex = item1.getTrackType().isLiveStream();
						
						trackInfoItem = item1;
						showDialog(PROGRESS_DIALOG_ID);
					}
				}
				break;
			// Only downloadable, non-live items are fetched. Without a cache service, an intent to
			// AudioCacheService carries the same request; group 11 sets the AUTOPLAY extra to true
			// and group 12 sets it to false.
			case 11: 
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(item1.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio29051");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(item1.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a cache service; there is no intent fallback here.
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(index); 
				Analytics.trackEvent("Audio", "Play", "Audio29051");
				
				break;
			case 15: 
				playTrack(index); 
				Analytics.trackEvent("Audio", "Play", "Audio29051");
				
				break;
			case 16:
				// Pause and stop act only when this item is the current track of the list the
				// service holds.
				if (audioService != null && playlist != null) {
					boolean isSamePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					if (isSamePlaylist) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isSamePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					if (isSamePlaylist) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// Rewinds: if this item is current in the service's list it seeks to 0. When a
				// cache service exists, the stored progress for the item's URI is reset to 0 in
				// either case. The rows redraw only when something was changed.
				if (audioService != null && playlist != null) {
					boolean needUpdate = false;
					boolean isSamePlaylist =  (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					if (isSamePlaylist) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						needUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						needUpdate = true;
					}
					if (needUpdate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached audio directly, or through an intent when no cache service is
			// set.
			case 19: 
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(item1.getUri());
						} else {
							Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item1.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				rt = super.onContextItemSelected(item);
				break;
			}
		} else {
			rt = super.onContextItemSelected(item);
		}
		
		return rt;
	}

	/**
	 * Inflates the controls stub, wires the click listeners and themes the action bar, then
	 * chooses the playlist source. If the manager is idle, an expandable list is loaded from the
	 * saved file, with age limit 0 when track info was shown or pending. A plain list is built
	 * from the resource arrays and bound at once. If the manager is busy, its broadcast will
	 * deliver the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					int color;
					// A colour ColorParser rejects leaves the default text colour.
					try {
						color = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException e) {}
					
				}
			}
		}
		
		if (playButton == null) { 
			playButton = (ImageButton) findViewById(R.id.play); 
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		Analytics.init(this);
		if (themeColor == -1) { 
			themeColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29051_background_image);
		}
		
		boolean isLoading = false;
		// Restores the track-info dialog fields, the title, and the refresh flags needed to
		// rebuild the same menu.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A stored item means track info was being fetched when the activity was recreated.
			isLoading = (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); 
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); 
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); 
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); 
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); 
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			canRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		playlistPending = false;

		if (!Audio29051_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio29051_track_types, R.array.Audio29051_track_files);
			
			if (playlistExpandable) {
				canRefresh = true;
				loadPlaylist(showingTrackInfo || isLoading ? 0 : DEFAULT_MAX_AGE_MILLISECS);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId("Audio29051/playlist_269580_214224_29051")
					.setTracks(this, 
						R.array.Audio29051_track_files, 
						R.array.Audio29051_track_titles, 
						R.array.Audio29051_track_descriptions, 
						R.array.Audio29051_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				bindPlaylistAdapter(listView);
			}
		} else {
			// On a fresh start while the manager is busy, the expandable flag is read from the
			// arrays; after recreation the restored flags are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio29051_track_types, R.array.Audio29051_track_files);
				canRefresh = playlistExpandable;
			}
			if (Audio29051_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		ThemeApplier.apply(this);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Each entry uses the list position as its id and the action as its group, matching
	 * onContextItemSelected. The ringtone entry also needs a phone radio, and no entries are added
	 * for an invalid index.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (canSetRingtone && isCellularPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
		
	/**
	 * The track info layout is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
	 * can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rt = null;
		
		switch (id) {
		case ABOUT_DIALOG_ID: rt = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			rt = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
				.setOnCancelListener(new DialogCancelListener2(this))
				.create();
			break;
		case PROGRESS_DIALOG_ID: 
			ProgressDialog progressDialog = new ProgressDialog(this);
			rt = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
		    progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelDialogListener(this));
			break;
		default: 
			rt = super.onCreateDialog(id);
			break;
		}
		
		return rt;
	}

	/**
	 * The share provider gets an intent built now, so it reflects the track at the moment the menu
	 * is created. The refresh item is kept only when canRefresh, and a spinner request made
	 * earlier is replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		if (canRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info loader and drops the references to the service and the background
	 * image.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		AudioService audioService = this.audioService; 
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; the superclass is called either way.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio29051");
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Items left unhandled, including both shuffle choices, go to ActionBarHelper and then to the
	 * superclass. Repeat choices count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			handled = true;
			break;
		case R.id.refresh:
			savePlaylistState();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio29051");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on: setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off: setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off: 
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single: 
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all: 
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService; 
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the scroll position and track state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaylistState();
		retainingInstance = false;
	}

	/**
	 * For the track info dialog, each optional field (artist, album, year, stream info,
	 * description) shows its heading, divider and value only when non-empty, and a description
	 * also restores the saved scroll offset. For the progress dialog, the loader is chosen by
	 * track type. Live streams use AssetFileTask, bundled assets open a descriptor under the
	 * playlist folder, and other items use AudioInfoLoader with the URI.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoTitleView.setText(trackInfoTitle);
					} else {
						trackInfoTitleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View trackInfoHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoLine = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoValueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.VISIBLE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.VISIBLE); }
					if (trackInfoValueView != null) { 
						trackInfoValueView.setText(trackInfoArtist); 
						trackInfoValueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.GONE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.GONE); }
					if (trackInfoValueView != null) trackInfoValueView.setVisibility(View.GONE);
				}
				trackInfoHeading = (View) trackInfoView.findViewById(R.id.album_heading);
				trackInfoLine = (View) trackInfoView.findViewById(R.id.album_line);
				trackInfoValueView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.VISIBLE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.VISIBLE); }
					if (trackInfoValueView != null) { 
						trackInfoValueView.setText(trackInfoAlbum); 
						trackInfoValueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.GONE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.GONE); }
					if (trackInfoValueView != null) trackInfoValueView.setVisibility(View.GONE);
				}
				trackInfoHeading = (View) trackInfoView.findViewById(R.id.year_heading);
				trackInfoLine = (View) trackInfoView.findViewById(R.id.year_line);
				trackInfoValueView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.VISIBLE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.VISIBLE); }
					if (trackInfoValueView != null) { 
						trackInfoValueView.setText(trackInfoYear); 
						trackInfoValueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.GONE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.GONE); }
					if (trackInfoValueView != null) trackInfoValueView.setVisibility(View.GONE);
				}
				trackInfoHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				trackInfoLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoValueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.VISIBLE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.VISIBLE); }
					if (trackInfoValueView != null) { 
						trackInfoValueView.setText(trackInfoShoutcast); 
						trackInfoValueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.GONE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.GONE); }
					if (trackInfoValueView != null) trackInfoValueView.setVisibility(View.GONE);
				}
				trackInfoHeading = (View) trackInfoView.findViewById(R.id.description_heading);
				trackInfoLine = (View) trackInfoView.findViewById(R.id.description_line);
				trackInfoValueView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.VISIBLE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.VISIBLE); }
					if (trackInfoValueView != null) { 
						trackInfoValueView.setText(trackInfoDescription); 
						trackInfoValueView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (trackInfoHeading != null) { trackInfoHeading.setVisibility(View.GONE); }
					if (trackInfoLine != null) { trackInfoLine.setVisibility(View.GONE); }
					if (trackInfoValueView != null) trackInfoValueView.setVisibility(View.GONE);
				}
			}
		} else if (id == PROGRESS_DIALOG_ID) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				boolean useShoutcast = item.getTrackType().isLiveStream();
				if (useShoutcast) { 
					trackInfoItem = item;
					StreamInfoCallback callback = new StreamInfoCallback(this, item);
					
					AssetFileTask task = new AssetFileTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					
					MediaMetadataCallback2 callback = new MediaMetadataCallback2(this, item);
					if (item.isAsset()) {
						AssetTrackInfoLoader loader = new AssetTrackInfoLoader(callback);
						trackInfoTask = loader;
						
						try {
							String filePath = item.getUri();
							String folder = (playlist != null ? playlist.getFolder() : null);
							// A non-empty folder is prefixed, so folder audio with file a.mp3
							// opens audio/a.mp3.
							if (folder != null && !"".equals(folder)) {
								filePath = folder + "/" + filePath;
							}
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							loader.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
		
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ErrorTrackInfoRunnable(this, item));
							}
						}
					} else {
						AudioInfoLoader task = new AudioInfoLoader(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to look up, only an error toast is posted and the failure is
				// logged.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToastRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");                                          
			}
		} else if (id == ABOUT_DIALOG_ID) {
			DialogFactory.prepare(dialog);
		}
	}

	/**
	 * Each time the menu is shown, the submenu options are checked to match the stored modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Dynamically mark the selected shuffle mode
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu shuffleGroup = shuffleMode.getSubMenu();
			if (shuffleGroup != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				MenuItem shuffleOption = shuffleGroup.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleOption != null) {
					shuffleOption.setChecked(true);
				}
			}
		}
		// Dynamically mark the selected repeat mode
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu repeatGroup = repeatMode.getSubMenu();
			if (repeatGroup != null) {
				int option = 0;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF: option = R.id.repeat_mode_off;
					break;
				case ONE_TRACK: option = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS: option = R.id.repeat_mode_all;
					break;
				default: option = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatOption = repeatGroup.findItem(option);
				if (repeatOption != null) {
					repeatOption.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable list, refreshes according to the manager's saved status: EXPANDED starts a
	 * new expansion and SAVED loads with the one-day limit. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio29051_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DEFAULT_MAX_AGE_MILLISECS);
			}
		}
	}

	/**
	 * List scroll state written in onSaveInstanceState, then applied once in onResume and cleared.
	 */
	private Parcelable listState;

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		listState = outState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingInstance is reset to false in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read from the dialog only while track info is showing. Otherwise the
	 * key is left out and onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", (Parcelable) trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", canRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	

	/**
	 * Binds only when neither connected nor binding, registers each receiver once, and then
	 * refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service
		if (!serviceConnected && !serviceBinding) {
			// Set before bindService so that another onStart before the connection completes does
			// not bind a second time.
			serviceBinding = true;
			Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio29051$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio29051$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29051.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio29051$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
		Analytics.start(this, "Audio");
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding. Then it unbinds,
	 * unregisters every receiver and clears the cached views, so the next onStart finds them
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio29051_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (serviceConnected || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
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

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService; 
	}

	/* Members the helper classes call (track info, service connections). */

	static void clearTrackInfo(Audio29051 audio) {
		// Drops the item whose info was being fetched, so onSaveInstanceState stops writing it.
		audio.trackInfoItem = null;
	}

	static void prepareTrackInfo(Audio29051 audio) {
		// Zeroes the stored scroll offset that onSaveInstanceState and onCreate carry across
		// recreation.
		audio.trackInfoScrollY = 0;
	}

	static void resetTrackInfoFields(Audio29051 audio) {
		// Forgets the loader, so onDestroy has nothing to cancel.
		audio.trackInfoTask = null;
	}

	static void scrollToPlayingItem(Audio29051 audio) {
		// Clears the pending flag, so bindPlaylistAdapter will not start track 0.
		audio.playlistPending = false;
	}

	static void refreshAllViews(Audio29051 audio) {
		// Re-reads both modes from preferences and redraws their indicator icons.
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	static void clearCacheState(Audio29051 audio) {
		// Drops the cache service, so isCached returns false and download and delete requests go
		// through intents.
		audio.audioCacheService = null;
	}
}
