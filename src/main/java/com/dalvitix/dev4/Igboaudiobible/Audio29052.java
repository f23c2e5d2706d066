/*
 * Shows one audio playlist as a list, drives the bound AudioService with play, pause, stop,
 * previous and next intents, and displays progress, title, shuffle and repeat state. The playlist
 * is either built directly from resource arrays or, when it is expandable, loaded or expanded
 * through Audio29052_PlaylistManager, whose broadcasts return through the playlist manager
 * receiver. onStart binds the service and registers three receivers; onStop saves, unbinds,
 * unregisters and clears cached views so they are looked up again. Shuffle and repeat modes live
 * in a shared preferences file and are pushed into both the UI playlist and the service's
 * playlist. Context-menu actions read track info, set ringtones, share and manage cached
 * downloads.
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

public class Audio29052 extends SherlockListActivity implements View.OnClickListener {

	// Player related
	AudioService audioService;
	/**
	 * Null until the cache service is bound; the download and delete actions fall back to starting
	 * AudioCacheService with an intent while it is null.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	/**
	 * Refresh action item from the options menu; null before the menu exists or when the refresh
	 * item was removed, and showProgressIndicator defers while it is null.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Cleared by clearCacheState.
	 */
	CacheStore pendingLoader;

	// Views in the main player layout
	private TextView trackTitleView;
	/**
	 * Package-private because the receivers read and reset it; onStop nulls it, and updateSeekBar
	 * looks it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;

	// State data
	// Playlist shown in the UI
	Playlist playlist;
	/**
	 * Last title passed to setTrackTitle, even when no view was found; it is saved in the instance
	 * state and compared against no_track by the receiver.
	 */
	String statusText;
	/**
	 * Checked and cleared by updateListAdapter, where a true value can start track 0; onCreate and
	 * scrollToPlayingItem reset it to false.
	 */
	boolean autoScrollPending;
	/**
	 * Chooses how the playlist is obtained in onCreate, whether onRestart reloads it and whether
	 * onStop saves it; it survives recreation through the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to adapter positions to get playlist indexes in the click and context-menu handlers.
	 */
	private int pageOffset;
	
	// Visual customization
	int themeIndex = -1;
	/**
	 * Shared by all instances and consulted once per onCreate to choose the action bar's home
	 * setting.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();
	
	/**
	 * With these defaults, share is the only per-track action offered in the context menu.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	
	// Whether sharing has its own action item
	private boolean shareActionEnabled = true;
	
	// Whether downloads are enabled
	boolean blinkVisible = false;
	
	// Type of player used for streaming media (taken from preferences)
	private PlayerType playerType = PlayerType.STREAM;
	
	// Reused toast for brief status messages
	private Toast toast = null;
	
	// Service/UI connectivity
    boolean serviceBound = false;
    /**
     * True from a bindService request until unbinding; it stops onStart from binding twice, and
     * onStop unbinds when either this or serviceBound is set.
     */
    private boolean bindingPending = false;
	
	@SuppressWarnings("unused")
	private static boolean firstLaunch = true;
	
	/**
	 * Each receiver is created and registered in onStart only when null, and unregistered and
	 * nulled in onStop, so registrations never stack.
	 */
	private Audio29052$AudioServiceReceiver audioServiceReceiver;
	private Audio29052$SetRingtoneReceiver ringtoneReceiver;
	private Audio29052$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Posts the track-info fallback and error toast to the main thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Running track-info task; onDestroy cancels it, and refreshTrackInfoDisplay drops it.
	 */
	TrackInfoTask3 trackInfoTask;
	/**
	 * Records a progress request made before refreshMenuItem existed, so that onCreateOptionsMenu
	 * shows it later; it is kept across recreation.
	 */
	private boolean progressPendingOnReady;
	/**
	 * Whether the refresh item stays in the options menu; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask loadTask;
	
	/**
	 * Starts the manager's LOAD action for the playlist JSON file; the maximum age goes with it,
	 * and the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.action.LOAD", null, this, Audio29052_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29052_playlist.json");
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",maxAgeMilliSecs);
		startService(intent);
	}

	// Dialogs
	private View trackInfoView;
	
	/**
	 * Display rotation read at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int rotation = -1;
	/**
	 * Saved and restored with the instance state and checked by onPrepareDialog before it fills
	 * the track-info dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is loading; it is parcelled into the saved state, and its presence on
	 * restore makes onCreate load with a maximum age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Dialog ids passed to showDialog, handled by onCreateDialog and onPrepareDialog.
	 */
	private final static int PLAYER_DIALOG = 0;
	private final static int TRACKINFO_DIALOG = 2;
	private final static int TRACKLOAD_DIALOG = 3;

	/**
	 * Description scroll offset; onSaveInstanceState captures it, and onPrepareDialog reapplies it
	 * after layout.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Connection objects passed to bindService; the audio one is also passed to unbindService in
	 * onStop.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);

	/**
	 * Started only in the paused state and stopped in the other states by the service receiver.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnableAlt(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar when the service is playing.
	 */
	Runnable progressUpdater = new ProgressTicker(this);

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;

	// Helpers
	private String buildTrackLabel(AudioItem item) {
		// Example: title "T", artist "X", no album, year "2000" gives "T (X, 2000)", which is
		// wrapped with listening_to. An item with no title uses its URI alone.
		String label = "";
		if (item != null) { 
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The bracket appears only when at least one of artist, album or year is present;
				// the parts keep that order, joined by ", ", and absent ones are skipped.
				if (hasArtist || hasAlbum || hasYear) {
					String extra = " (";
					if (hasArtist) {
						extra += artist;
						if (hasAlbum)
							extra += ", " + album;
						if (hasYear)
							extra += ", " + year;
					} else {
						if (hasAlbum) {
							extra += album;
							if (hasYear)
								extra += ", " + year;
						} else {
							if (hasYear)
								extra += year;
						}
					}
					extra += ")";
					label += extra;
				}
				// The URI is appended, after a space, only to titled items; untitled items already
				// use the URI as the whole label.
				if (item.hasShareableUri()) {
					if (label.length() > 0)
						label += " ";
					label += item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0)
					label = item.getUri();
				else
					label = "";
			}
		}
		// An empty label returns "" rather than formatting listening_to around nothing, so callers
		// can test the length to pick a fallback.
		return label.length() > 0 ? getString(R.string.listening_to, label) : "";
	}
	
	/**
	 * Checks run in order: external storage is mounted, a playlist exists, the index is valid and
	 * non-null, the item is not a live stream, and telephony exists for TYPE_RINGTONE. Each failed
	 * check shows a toast, and success starts SetRingtoneService.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();	
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
					
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for any type other than ringtone, notification or alarm,
			// so only those three may be passed in.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();			
		}
	}
	
	/**
	 * Creates the PlaylistAdapter the first time and later swaps the playlist into it; a null
	 * listView does nothing.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29052);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// The position saved by saveListPosition is restored on every call, so refreshes
				// after expansion keep the scroll place.
				getListView().setSelectionFromTop(index, top);
			}
			
			// Start the first track once the list is loaded, unless this playlist is already playing
			if (autoScrollPending && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts only when the service is stopped, or active on a different
				// playlist.
				if (audioService.isStopped() || (audioService.isActive() && !isPlayingThisPlaylist))
					playTrack(0);
				autoScrollPending = false;			
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon; a missing indicator view is ignored.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (image != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the UI playlist and to the service's own playlist, then persists it and
	 * optionally shows a toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist copy = null;
		if (audioService != null)
			copy = audioService.getPlaylist();
		if (copy != null) {
			copy.setPlaylistMode(playlistMode);
			// The service copy is shuffled only when its order differs from the UI playlist or
			// there is none. If both are the same object, it was already shuffled above and is not
			// shuffled a second time.
			if (playlistMode == PlaylistMode.SHUFFLE && (playlist != null ? !copy.hasSameOrder(playlist) : true))
				copy.shuffle();
		}
		updateShuffleIndicator(playlistMode);
		// Stored in the same file getPlaylistMode reads, so the choice outlasts the activity;
		// commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0)
			showToast(statusMessage);
	}

	/**
	 * Maps each repeat mode to its icon; unmatched modes show the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (repeatMode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the UI playlist, updates the icon and persists it for
	 * getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0)
			showToast(statusMessage);
	}

	// Show brief toast with a given message
	private void showToast(String statusMessage) {
		// One Toast is created lazily and reused, so quick repeated taps replace its text instead
		// of queueing new toasts.
		if (statusMessage != null && statusMessage.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(statusMessage);
				toast.show();
			}
		}
	}	
	
	void updatePlayPauseButtons(boolean isReadyOrMightBePlaying) {
		// Pause shows only when the caller says playing and the service holds this playlist;
		// exactly one of the two buttons ends up visible.
		boolean isActuallyPlaying = isReadyOrMightBePlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isActuallyPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isActuallyPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// True if the cache service holds a downloaded file for the given uri
	boolean isAudioCached(String uri) {
		// False without a bound cache service or with a null or empty URI; otherwise it checks
		// only that the mapped file exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Sets the current index, hands this playlist to the service and sends its play action with
	 * TRACK_INDEX. It reads the item through the list adapter, so the adapter must already be set.
	 */
	void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			audioService.setResumePending(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next setTrackTitle look it up again.
			trackTitleView = null;
			// When not yet bound, it binds with the same intent; once connected, the service
			// connection is left to refresh the screen.
			if (!serviceBound) {
				bindingPending = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands a playlist to the audio service, keeping the service's current track selected in it
	void applyPlaylistToService(Playlist newPlaylist) {
		// Does nothing without a service or a new playlist; otherwise the new playlist always ends
		// up in the service.
		if (audioService != null && newPlaylist != null) {
			Playlist loadedPlaylist = audioService.getPlaylist();
			if (loadedPlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds exactly the UI playlist, index matching is
				// skipped.
				if (!loadedPlaylist.isIdentical(playlist)) {
					// A different playlist id returns early, so the service's playback of another
					// playlist is never replaced here.
					if (!loadedPlaylist.isSamePlaylist(newPlaylist))
						return;
					int currentPosition = loadedPlaylist.getCurrentIndex();
					// The old index is reused when it still points at the service's current item.
					// Otherwise the item is searched for in the new playlist, then its URI; a
					// result of -1 leaves the new playlist's index unchanged.
					if (currentPosition == -1 || !AudioItem.isSame(loadedPlaylist.getItem(currentPosition), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentPosition = newPlaylist.indexOf(currentItem);
							if (currentPosition == -1)
								currentPosition = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							currentPosition = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentPosition)) {
						newPlaylist.setCurrentIndex(currentPosition);
					}
				}
				// Carries the service's playback state into the new playlist so its rows show it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}
	
	/**
	 * Looks the view up lazily; a missing view is ignored.
	 */
	private void setTotalTime(String totalTimeString) {
		if (totalTimeView == null) { 
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeString);
		}		
	}
	
	/**
	 * Throws IllegalArgumentException for any type that is not one of the three RingtoneManager
	 * types handled.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * Looks the view up lazily, so it works after onStop or before the first lookup.
	 */
	void setCurrentTime(String currentTimeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeString);
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so the title survives into the
	 * saved state.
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
	
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.action.EXPAND",null,getApplicationContext(), Audio29052_PlaylistManager.class);
		// An empty playlist carrying the current modes is stored in the manager. The EXPAND intent
		// then names the resource arrays to read, and the result arrives as PLAYLIST_EXPANDED.
		Playlist expandedPlaylist = new PlaylistBuilder(this)
			.setId("Audio29052/playlist_269580_214224_29052")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Audio29052_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			final int fileNamesResId = R.array.Audio29052_track_files; 
			final int titlesResId = R.array.Audio29052_track_titles;
			final int descriptionsResId = R.array.Audio29052_track_descriptions;
			final int trackTypesResId = R.array.Audio29052_track_types;
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", fileNamesResId);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResId);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesResId);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29052" + "_playlist.json");
			// Asks the manager to write the expanded result to the same JSON file loadPlaylist
			// reads.
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}
	
	/**
	 * The saved name wins, with OFF as the default. valueOf throws for an unknown saved name. The
	 * playlist, then the service, then OFF are used only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * The saved name wins, with SEQUENTIAL as the default; the fallbacks apply only when no
	 * preferences object is returned.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Example: the third row scrolled 12 pixels above the top is saved as index 2 and top -12,
	 * which setSelectionFromTop restores. With no children, top stays 0.
	 */
	private void saveListPosition() {
		ListView list = getListView();
		int index = list.getFirstVisiblePosition();
		int top = 0;
		View child = list.getChildAt(0);
		if (child != null)
			top = child.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The playback state and current index are stored only when a playlist exists.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when a service is bound, a playlist is loaded and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony.
		return (telMgr != null ? telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true);
	}

	/**
	 * Text comes first from the prepared service's now-playing text plus any shareable URI, then
	 * from the current item's label, and finally from listening_to with the action bar title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isPrepared()) {
			String mediaTitle = audioService.getNowPlayingText();
			// The no_track text is not shared as a title.
			if (mediaTitle != null && mediaTitle.length() > 0 && !mediaTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to,mediaTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				shareText = buildTrackLabel(playlist.getCurrentItem());
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,ActionBarHelper.getTitle(this,themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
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
	 * Without the refresh item, the request is remembered and replayed by onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPendingOnReady = false;
		} else {
			progressPendingOnReady = true;
		}
	}
	
	final void hideProgressIndicator() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPendingOnReady = false;
	}

	/**
	 * The seek bar is looked up on every call, since onStop clears it. When another playlist, or
	 * none, is in the service, the bar is simply disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				// Duration and position are read only once the service is prepared; a value of -1
				// shows "0:00".
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// Only one update is posted here; progressUpdater is expected to keep the
					// display moving.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Play sends the current index and a player type of 0; pause and stop send the service's own
	 * actions. None of them does anything before binding.
	 */
	@Override
	public void onClick(View v) {
	    if (v != null) {
	    	final int id = v.getId();

	    	if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio29052");
				}
	    	} else if (id == R.id.pause) {
	    		if (audioService != null) {
	    			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    			startService(intent);
				}
	    	} else if (id == R.id.stop) {
	    		if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    			startService(intent);
				}
	    	} else if (id == R.id.prev) {
	    		// While this playlist plays, previous and next go to the service. Otherwise only
	    		// the UI playlist's selection moves, and the rows are redrawn.
	    		if (isPlayingThisPlaylist()) {
		    		if (audioService != null) {
		    			Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		    			startService(intent);
					}
		    	} else {
		    		if (playlist != null) {
		    			playlist.moveToPrevious();
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    			if (adapter != null)
		    				adapter.notifyDataSetChanged();
		    		} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    	}
	    	} else if (id == R.id.next) {
	    		if (isPlayingThisPlaylist()) {
		    		if (audioService != null) {
		    			Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    			startService(intent);
					}
		    	} else {
		    		if (playlist != null) {
		    			playlist.moveToNext(AdvanceReason.MANUAL);
		    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    			if (adapter != null)
		    				adapter.notifyDataSetChanged();
		    		} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    	}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		// The shuffle box toggles between the two modes, with a fixed toast text.
	    		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
	    			setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
	    		else
	    			setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
	    	} else if (id == R.id.indicator_repeat_box) {
	    		// The repeat box cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	    		RepeatMode repeatMode = getRepeatMode();
	    		switch (repeatMode) {
	    		case OFF:
	    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    			break;
	    		case ONE_TRACK:
	    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    			break;
	    		case ALL_TRACKS:
	    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    }
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {

		boolean handled;
		final int itemId = menuItem.getItemId();
		if (itemId != -1) {
			// Item ids hold the list position the context menu was opened on
			final int position0 = pageOffset + itemId;
			// The group id picks the action; the ids set in onCreateContextMenu are 1 to 4 and 6.
			switch (menuItem.getGroupId()) {
			case 1: // Ringtone
				if (ringtoneMenuEnabled) {
					setRingtone(position0, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Notification sound
				if (notificationMenuEnabled) {
					setRingtone(position0, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Alarm sound
				if (alarmMenuEnabled) {
					setRingtone(position0, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // Share
				if (shareMenuEnabled) {
					AudioItem item = null;
					Intent shareIntent = null;
			    	String shareText = "";
					// Without a playlist or item, a toast is shown and nothing is shared.
					if (playlist != null) {
						item = playlist.getItem(position0);
						if (item != null) {
							shareText = buildTrackLabel(item);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to,ActionBarHelper.getTitle(this, themeIndex));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
					    	shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
				        startActivity(shareIntent);
					}
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem item = playlist.getItem(position0);
					if (item != null) {
						item.getTrackType().isLiveStream();
						pendingTrackInfoItem = item;
						showDialog(TRACKLOAD_DIALOG);
					}
				}
				break;
			case 11: // Download and play
				if (playlist != null) {
					AudioItem item = playlist.getItem(position0);
					// Only downloadable, non-live items are fetched. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent with AUTOPLAY true is started.
					if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
						if (cacheService != null) {
					    	cacheService.downloadAudio(item.getUri(), false, true);
					    } else {
							Intent cacheIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",null,getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item.getUri());
							cacheIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
							startService(cacheIntent);
					    }
						Analytics.trackEvent("Audio", "Play", "Audio29052");
					}
				}
				break;
			case 12: // Download again
				if (playlist != null) {
					AudioItem item = playlist.getItem(position0);
					if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
						// Same as download and play, but without autoplay.
						if (cacheService != null) {
					    	cacheService.downloadAudio(item.getUri(), false, false);
					    } else {
							Intent cacheIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",null,getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item.getUri());
							cacheIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
							startService(cacheIntent);
					    }
					}
				}
				break;
			case 13: // Cancel download
				// Cancelling needs a bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(position0);
					if (item != null)
						cacheService.cancelDownload(item.getUri());
				}
				break;
			case 19: // Delete cached file
				if (playlist != null) {
					AudioItem item = playlist.getItem(position0);
					if (item != null) {
						if (cacheService != null) {
					    	cacheService.deleteAudio(item.getUri());
					    } else {
							Intent cacheIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",null,getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item.getUri());
							startService(cacheIntent);
					    }
					}
				}
				break;
			case 14: // Play
				playTrack(position0);
				Analytics.trackEvent("Audio", "Play", "Audio29052");
				break;
			case 15: // Play downloaded file
				playTrack(position0);
				Analytics.trackEvent("Audio", "Play", "Audio29052");
				break;
			case 16: // Pause
				// Pause and stop act only when the position is the current track of the playlist
				// the service holds.
				if (audioService != null && playlist != null) {
					 if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position0)) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(playIntent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					 if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position0)) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 18: // Erase progress
				if (audioService != null && playlist != null) {
					boolean progressReset;
					 // For the current track, the service also seeks to 0. Stored progress is
					 // reset only through a bound cache service, and the rows are redrawn only
					 // when something was reset.
					 if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position0)) {
						 audioService.setPlayerType(0);
						 audioService.setResumePending(false);
						 audioService.seekTo(0);
						 if (cacheService != null)
							 cacheService.setProgress(playlist.getItemUri(position0), 0);
						 progressReset = true;
					}
					 else if (cacheService != null)
					 {
						 cacheService.setProgress(playlist.getItemUri(position0), 0);
						 progressReset = true;
					 }
					 else
					 {
						 progressReset = false;
					 }
					 
					 if (progressReset) {
                         BaseAdapter adapter = (BaseAdapter)getListAdapter();
                         if (adapter != null)
                                 adapter.notifyDataSetChanged();
					 }
				}
				break;
			// Unknown groups return the superclass result directly.
			default:
				return super.onContextItemSelected(menuItem);
			}
			// Any matched group counts as handled, even when its guard skipped the action.
			handled = true;
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
		
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);

		// Inflates the music controls into the stub; NO_ID keeps the inflated root's own id.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// ColorParser may throw IllegalArgumentException, in which case the layout's
					// color stays.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}
		
		// Listeners are wired before the service is bound; onClick checks the service on each tap.
		if (playButton == null) { 
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		Analytics.init((Context) this);

	    // The theme is read only once per instance.
	    if (themeIndex == -1) {
	    	themeIndex = ActionBarHelper.getThemeId((Context) this);
	    }

	    final ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
            final boolean useLogo = homeAsUpPolicy.shouldUseHomeAsUp(this, "list");
		    ActionBarHelper.setupActionBar(actionBar, false, useLogo);
		    ActionBarHelper.applyTheme(this,actionBar,themeIndex);
        }
	    
	    // Long presses on rows open the context menu built in onCreateContextMenu.
	    final ListView listView = getListView();
	    registerForContextMenu(listView);

	    backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	ImageLoader.loadImage(backgroundImage,getResources(),R.drawable.audio29052_background_image);
	    }
	    
	    boolean restoreShowTrackInfo = false;	    
	    // Restores the track-info fields and flags; a pending track-info item marks the dialog for
	    // restoring.
	    if (icicle != null) {
	    	showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
	    	pendingTrackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
	    	if (pendingTrackInfoItem != null)
	    		restoreShowTrackInfo = true;
	    	trackInfoTitle = icicle.getString("TrackInfoTitle");
	    	trackInfoAlbum = icicle.getString("TrackInfoAlbum");
	    	trackInfoArtist = icicle.getString("TrackInfoArtist");
	    	trackInfoYear = icicle.getString("TrackInfoYear");
	    	trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
	    	trackInfoDescription = icicle.getString("TrackInfoDescription");
	    	trackInfoScrollY = icicle.getInt("TrackInfoScrollY",0);
	    	statusText = icicle.getString("StatusText");
	        if (statusText != null)
	        	setTrackTitle(statusText);
	        progressPendingOnReady = icicle.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = icicle.getBoolean("NeedRefreshAction");
	        playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
	    }
	    
	    autoScrollPending = false;
	    // When the manager is already loading or expanding, no new request is started. Its
	    // broadcast is caught once onStart registers the receiver.
	    if (!Audio29052_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio29052_track_types, R.array.Audio29052_track_files);
	        if (playlistExpandable) {
	        	needRefreshAction = true;
	        	// Maximum age is 0 while track info is showing or pending, otherwise 86400000 ms,
	        	// which is 24 hours.
	        	loadPlaylist(showingTrackInfo || restoreShowTrackInfo ? 0 : 86400000L);
	        } else {
	        	// A non-expandable playlist is built straight from the resource arrays and shown
	        	// at once.
	        	playlist = new PlaylistBuilder(this)
	        		.setId("Audio29052/playlist_269580_214224_29052")
	        		.setTracks(this, R.array.Audio29052_track_files, R.array.Audio29052_track_titles, R.array.Audio29052_track_descriptions, R.array.Audio29052_track_types)
	        		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	        		.setPlaylistMode(getPlaylistMode())
	        		.setRepeatMode(getRepeatMode())
	        		.setActivityClassName(getClass().getName())
	        		.build(); 
				updateListAdapter(listView);
	        }
	    } else {
	    	// On a fresh start during manager work, expandability is recomputed; a recreated
	    	// activity keeps its saved flags.
	    	if (icicle == null) {
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio29052_track_types, R.array.Audio29052_track_files);
	        	needRefreshAction = playlistExpandable;
	    	}
	    	// If an expansion is running, it shows (or defers) the progress indicator.
	    	if (Audio29052_PlaylistManager.isExpanding(this)) {
	    		showProgressIndicator();
	        }
	    }
	    
	    // Volume keys control music volume while this screen is shown.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    ActivityTracker.onCreate(this);
        
        ThemeApplier.apply(this);
        
        // Assumes the window service is always present; only the display is null-checked.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        	rotation = display.getRotation();
	}

	@Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu (menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item id is the raw adapter position; onContextItemSelected adds pageOffset
		// again.
		final int position0 = adapterMenuInfo.position + pageOffset;
		if (playlist != null && playlist.isValidIndex(position0)) {
			AudioItem item = playlist.getItem(position0);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a non-null item; the other items need a valid
				// index plus their own flag.
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {					
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone also needs telephony, which matches the check in setRingtone.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialogs are built once per id; onPrepareDialog refills them each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {
		Dialog dialog;
		switch (which) {
		case PLAYER_DIALOG:
			dialog = DialogFactory.create(this);
			break;
		// The inflated view is kept so onPrepareDialog and onSaveInstanceState can find its
		// fields.
		case TRACKINFO_DIALOG:
			trackInfoView = LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlayerDismissListener(this))
					.setOnCancelListener(new PlayerCancelListener(this))
					.create();
			break;
		// Cancelling the progress dialog is handled by TrackLoadCancelListener.
		case TRACKLOAD_DIALOG:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TrackLoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(which);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    // The share provider gets its intent when the menu is created, so it reflects the state at
	    // that moment.
	    if (shareActionEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
		    	ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
		    	actionProvider.setShareHistoryFileName("share_history.xml");
		    	actionProvider.setShareIntent(createShareIntent());
		    }
	    } else {
	    	menu.removeItem(R.id.share);
	    }

	    ActionBarHelper.inflateCommonMenu(inflater, menu);

	    // The refresh item is kept only for expandable playlists; a deferred progress request is
	    // shown now that the item exists.
	    if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPendingOnReady)
            	showProgressIndicator();
	    } else {
	    	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		AudioService playerCopy = audioService;
		// Cancels the track-info task and drops the service reference; the background drawables
		// are cleared so the view no longer holds the image.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}

	@Override
    protected void onListItemClick(ListView listView, View view, int position0,
            long id) {
    	// Adds pageOffset to map the row to a playlist index; negative results are ignored.
    	int offsetPosition = position0 + pageOffset;
        if (offsetPosition >= 0) {
        	playTrack(offsetPosition);
        	Analytics.trackEvent("Audio", "Play", "Audio29052");
        }
        super.onListItemClick(listView, view, position0, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
        	// The list position is saved first so that updateListAdapter restores it after
        	// PLAYLIST_EXPANDED.
        	saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio29052");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
	    	final Intent shareIntent = createShareIntent();
	        startActivity(shareIntent);
			handled = true;
			break;
		// The shuffle items leave handled false, so the result comes from the helper or the
		// superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only when a playlist exists.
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
		// This item always shows the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService playerCopy = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
	    // Falls through to the common action bar handling, then to the superclass.
	    if (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item))
	        return true;
	    return false;
	}

	/**
	 * Saves the list position on every pause, so updateListAdapter can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
	    configChanging = false;
	}

	/**
	 * Track info fills in only when showingTrackInfo is set. Track load starts a background task
	 * chosen by the item type.
	 */
	@Override
	protected void onPrepareDialog(int which, Dialog dialog) {
		super.onPrepareDialog(which, dialog);
		switch (which) {
		case TRACKINFO_DIALOG:
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each optional field shows its heading, line and text only when non-empty;
				// otherwise all three are hidden.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
					
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after layout, when the saved offset can
						// take effect.
						final ScrollView descriptionScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (descriptionScrollView != null) {
							descriptionScrollView.post(new Runnable() {
								public void run() { descriptionScrollView.scrollTo(0, trackInfoScrollY); };
							});
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
			break;
		case TRACKLOAD_DIALOG:
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams are read by AssetFileTask from the URI, with StreamInfoCallbackAlt
				// receiving the result.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamInfoCallbackAlt callback = new StreamInfoCallbackAlt(this, item);
					AssetFileTask streamTask = new AssetFileTask(callback);
					trackInfoTask = streamTask;
					streamTask.execute(new String[] { item.getUri() });
				} else {
					pendingTrackInfoItem = item;
					Audio29052TrackInfoCallback listener = new Audio29052TrackInfoCallback(this, item);
					// Assets are opened under the playlist folder when one is set. For example,
					// folder "book" and URI "01.mp3" give "book/01.mp3"; a null or empty folder
					// uses the URI alone.
					if (item.isAsset()) {
						AssetTrackInfoLoader loader = new AssetTrackInfoLoader(listener);
						trackInfoTask = loader;
						try {
							String filePath = item.getUri();
							String audiobook = playlist != null ? playlist.getFolder() : null;
							String assetPath = audiobook != null && !"".equals(audiobook) ? audiobook + "/" + filePath : filePath;
							loader.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							// If opening fails, the pending state is cleared and TrackInfoFallback
							// is posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoFallback(this, item));
							}
						}
					} else {
						// Other items are read by AudioInfoLoader from their URI.
						AudioInfoLoader loader = new AudioInfoLoader(listener);
						trackInfoTask = loader;
						loader.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, an error toast is posted and the failure is logged.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToast2(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		case PLAYER_DIALOG:
			DialogFactory.prepare(dialog);
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			final SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				// Checks the submenu entry that matches the saved shuffle mode.
				MenuItem item = shuffleMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			final SubMenu repeatMenu = repeat.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = repeatMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, the manager's saved status decides: EXPANDED expands again, SAVED
	 * reloads with a maximum age of 24 hours, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio29052_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	/**
	 * The list scroll state is carried from onRestoreInstanceState to onResume, applied once there
	 * and then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Assumes the bundle holds the listState key written by onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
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

	/**
	 * Marks a configuration change until the next onPause resets it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The description scroll is captured only while the track-info dialog is shown; the other
		// fields are read back in onCreate.
		if (showingTrackInfo && trackInfoView != null) {
			final ScrollView descriptionScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			if (descriptionScrollView != null) {
				trackInfoScrollY = descriptionScrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",progressPendingOnReady);
		savedInstanceState.putBoolean("NeedRefreshAction",needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds with a START intent unless bound or binding already, registers each receiver once,
	 * then refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        // Reads the player type from the preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);
		
        if (!serviceBound && !bindingPending) {
        	bindingPending = true;
			Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START",null,this, AudioService.class);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
        	bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio29052$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
 			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
 			filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
 			filter.addCategory(Intent.CATEGORY_DEFAULT);
 			ringtoneReceiver = new Audio29052$SetRingtoneReceiver(this);
 			if (ringtoneReceiver != null)
	 			registerReceiver(ringtoneReceiver, filter);
       }
        if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio29052$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
        }
        
		// Runs after binding is requested, so before the connection it only disables the bar.
		updateSeekBar();

		Analytics.start(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding.
		if (playlistExpandable && !Audio29052_PlaylistManager.isSavingOrExpanding(this))
			 savePlaylist();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
        // Unbinds even while binding is pending, since bindService was already called.
        if (serviceBound || bindingPending) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindingPending = false;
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
		// Cached views are dropped so later updates look them up again.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		
		ActivityTracker.onStop(this);

		Analytics.stop(this);
	}
	
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29052.PlaylistManager.action.SAVE",null, this, Audio29052_PlaylistManager.class);
		playlistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29052" + "_playlist.json");
		// The playlist is put in the manager's static slot before SAVE starts, because the manager
		// reads it from there; the result comes back as PLAYLIST_SAVED.
		Audio29052_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService playerCopy = audioService;
	}

	/* Members the helper classes call (track info, service connections). */

	void dismissProgressIndicator() {
		// Only clears the pending track-info item.
		pendingTrackInfoItem = null;
	}

	void populateTrackInfo() {
		// Resets the description scroll offset to the top.
		trackInfoScrollY = 0;
	}

	void refreshTrackInfoDisplay() {
		// Drops the reference to the track-info task.
		trackInfoTask = null;
	}

	/**
	 * Stops updateListAdapter from starting track 0.
	 */
	static void scrollToPlayingItem(Audio29052 audio) {
		audio.autoScrollPending = false;
	}

	/**
	 * Redraws both indicators from the saved preferences.
	 */
	static void refreshAllViews(Audio29052 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * Drops the pending cache loader.
	 */
	static void clearCacheState(Audio29052 audio) {
		audio.pendingLoader = null;
	}

}
