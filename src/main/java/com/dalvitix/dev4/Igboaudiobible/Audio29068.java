/*
 * A list screen for one fixed audio playlist built from the Audio29068 track resource arrays, with
 * transport buttons, a seek bar, shuffle and repeat indicators, a per-track context menu and
 * track-info dialogs. onCreate either builds the playlist directly or asks the playlist manager
 * service to load or expand it and waits for its broadcast. onStart binds to AudioService and
 * registers three receivers that call the package-private methods here; onStop saves, unbinds and
 * unregisters. Commands go out as startService intents, and shuffle and repeat modes live in
 * SharedPreferences and are re-read on each use.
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

/**
 * Being the click listener lets the single onClick below serve the transport buttons and both
 * indicator boxes that onCreate wires up.
 */
public class Audio29068 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Whether the track arrays need expansion by the playlist manager; it is kept in instance
	 * state and decides whether onStop saves the list and onRestart reloads it.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, then cleared
	 * so later resumes do not jump back.
	 */
	private Parcelable listState;
	/**
	 * The refresh action item, or null before the options menu exists or when the refresh action
	 * is removed; the progress spinner is shown through it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made while refreshMenuItem was still null, so
	 * onCreateOptionsMenu can show the spinner once the item exists.
	 */
	private boolean refreshing;
	/**
	 * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Restored from the bundle in onCreate; together with a pending trackInfoItem it makes the
	 * playlist load use a max age of 0.
	 */
	boolean showingTrackInfo;
	CacheStore activeTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info dialog, written in onSaveInstanceState and reapplied by a
	 * runnable posted in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info dialog 3 fetches; it must be set before showDialog(3), and it is saved as a
	 * parcelable so the fetch can start again after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask3 trackInfoTask;
	private static boolean firstLaunch = true;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing; the receivers compare
	 * it with the no_track string and onCreate restores it.
	 */
	String statusText;
	/**
	 * The list shown and handed to the service; PlaylistManagerReceiver replaces it when a load or
	 * expansion finishes.
	 */
	Playlist playlist;
	SeekBar seekBar;
	/**
	 * Starts null and is nulled again in onDestroy, so callers test it before use.
	 */
	AudioService audioService;
	/**
	 * When this is null, downloads and deletes are sent to AudioCacheService as intents instead of
	 * direct calls, and isCached reports false.
	 */
	AudioCacheService audioCacheService;
	private Audio29068$AudioServiceReceiver audioServiceReceiver;
	private Audio29068$SetRingtoneReceiver setRingtoneReceiver;
	private Audio29068$PlaylistManagerReceiver playlistManagerReceiver;
	private PlayerType playerType;
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();
	boolean cacheBound;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaybackStateRefreshTask playlistLoadTask;
	/**
	 * When true, the next updateList with a bound service may start track 0; onCreate clears it.
	 */
	boolean needsSync;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * One toast reused for all status messages, so a new message replaces the text of the previous
	 * one.
	 */
	private Toast statusToast;
	/**
	 * Created during construction, so it posts to the thread that built the activity;
	 * onPrepareDialog uses it for error toasts.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * serviceBound and serviceBinding together keep bindService from being called twice; onStop
	 * unbinds when either is set and clears both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	/**
	 * The ringtone, notification and alarm flags start false in the constructor and gate both the
	 * context-menu entries and their handlers.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareProviderEnabled;
	boolean blinkVisible;
	/**
	 * Added to list positions to get playlist indexes in the context menu and click handlers; it
	 * starts at 0.
	 */
	private int itemOffset;
	
	/**
	 * -1 means the theme is not resolved yet; onCreate then asks ActionBarHelper for it.
	 */
	int themeIndex;
	
	/**
	 * Display rotation captured at the end of onCreate, -1 before that.
	 */
	private int rotation;

	public Audio29068() {
		super();
		themeIndex = -1;
		playerType = PlayerType.STREAM;
		statusToast = null;
		serviceBound = false;
		serviceBinding = false;
		ringtoneEnabled = false;
		notificationEnabled = false;
		alarmEnabled = false;
		shareEnabled = true;
		shareProviderEnabled = true;
		blinkVisible = false;
		rotation = -1;
	}

	/**
	 * The same connection object is passed to bindService in onStart and playTrack and to
	 * unbindService in onStop.
	 */
	private ServiceConnection serviceConnection = new Audio29068ServiceConnection(this);

	private ServiceConnection playlistServiceConnection = new CacheServiceConnection9(this);

	/**
	 * Started when the service reports Paused and stopped for the other states.
	 */
	ProgressTimer progressTracker = new ProgressTimer(new BlinkRunnable4(this));

	/**
	 * Posted on the seek bar 1000 ms after refreshSeekBar runs while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable6(this);

	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate;
	 * GETTING_TRACK_INFO holds the pending track-info item.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST= "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String REFRESH_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, item found,
	 * not a live stream, and telephony for the ringtone type; the first failure shows a toast and
	 * stops. Otherwise SetRingtoneService is started with the item, the playlist folder and the
	 * type, and its outcome is broadcast to SetRingtoneReceiver.
	 */
	private void setRingtone(int item, int type) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(item)) {
					audioItem = playlist.getItem(item);
				}
				if (audioItem != null) {
					boolean isLive = audioItem.getTrackType().isLiveStream();
					if (isLive) {
						Toast.makeText(Audio29068.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// pass on devices without a phone.
						Toast.makeText(Audio29068.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(Audio29068.this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(Audio29068.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audio29068.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Audio29068.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	// Whether the given track has already been downloaded by the cache service.
	boolean isCached(String url) {
		// An empty or null URL, or an unbound cache service, gives false without touching the file
		// system.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	// Hands the given playlist to the audio service, carrying over the service's
	// current track and playback state when it plays the same list.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// The comparison is against the field playlist, which may still be the old list;
				// when it is identical the index recovery below is skipped and only the state is
				// copied.
				if (!servicePlaylist.isIdentical(playlist)) {
					// A service playing some other playlist is left alone: nothing is handed over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the item the service is
					// playing; otherwise the playing item is looked up in the new list, first as
					// an item and then by URI. Example: service index -1 while playing a track
					// whose URI sits at position 5 of the new list gives 5.
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					// An index of -1 from a failed lookup leaves the new list's own current index
					// as it was.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Runs whenever the service had a playlist, so the new list reports the service's
				// current state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the new list is simply installed.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	/**
	 * Both the tracker and the current-time view are needed. Before that view has been found,
	 * nothing starts. The receivers call it for every state but Paused: the blinking ends and the
	 * time is left visible.
	 */
	void stopProgressTracker() {
		if (progressTracker != null && currentTimeView != null) {
			progressTracker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Called on Paused: the time blinks while playback is paused.
	void startProgressTracker() {
		if (progressTracker != null) {
			progressTracker.start();
		}
	}

	/**
	 * The seek bar is looked up again when needed because onStop sets the field to null.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Builds an empty playlist shell with the screen's fixed id and current modes, publishes it as
	 * the manager's current playlist and starts the EXPAND action with the resource ids of the
	 * track arrays. The manager answers with PLAYLIST_EXPANDED or ERROR, which
	 * PlaylistManagerReceiver handles; the spinner shown here is hidden there.
	 */
	void expandPlaylist() {
		Intent serviceIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29068_PlaylistManager.class);
		Playlist expandablePlaylist = new PlaylistBuilder(this).setId("Audio29068/playlist_269580_214224_29068").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
		if (expandablePlaylist != null) {
			// The intent carries no playlist, so the shell is set as the manager's current
			// playlist before the service is started.
			Audio29068_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
			serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29068_track_files);
			serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29068_track_titles);
			serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29068_track_descriptions);
			serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29068_track_types);
			serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29068_playlist.json");
			serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showProgressIndicator();
		}
		else {
			// Without a shell the list is just redrawn with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * The stored REPEAT_MODE name wins, defaulting to OFF when nothing is stored.
	 */
	RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// valueOf never returns null, so this fallback chain runs only when getSharedPreferences
		// gave null; an unknown stored name throws instead.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * False when the service or the playlist is missing; otherwise the local list is compared with
	 * the service's list.
	 */
	boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	/**
	 * Builds the title followed by the non-empty artist, album and year in parentheses,
	 * comma-separated, then the URI when the item has a shareable one. Example: title T, no
	 * artist, album A, year Y gives T (A, Y). Without a title only the URI is used.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				nowPlayingText = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingText += " (";
					if (hasArtist) {
						nowPlayingText += artist;
						if (hasAlbum) {
							nowPlayingText += ", " + album;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					}
					else if (hasAlbum) {
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				// The URI is added here only on the titled path; the untitled path below uses the
				// URI whether shareable or not.
				if (item.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			}
			else {
				String audioUrl = item.getUri();
				if (audioUrl != null && audioUrl.length() > 0) {
					nowPlayingText = item.getUri();
				}
			}
		}
		// An empty result stays empty instead of being wrapped in the listening_to format, so
		// callers can supply their own fallback.
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	/**
	 * Asks the playlist manager to read the saved list file, passing maxAge as MAX_AGE_MILLISECS.
	 * The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand from
	 * resources instead.
	 */
	private void loadPlaylist(long maxAge) {
		// load the playlist from file
		Intent serviceIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.LOAD", null, this, Audio29068_PlaylistManager.class);
		serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29068_playlist.json");
		serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, so the list view keeps the
	 * same adapter object. The scroll position written by saveListPosition is then restored, and a
	 * pending needsSync may start playback.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			// set up the list adapter
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29068));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// retrieve the most recent scroll position and selection
			SharedPreferences positionSettings = getPreferences(Context.MODE_PRIVATE);
			if (positionSettings != null) {
				int position = positionSettings.getInt("listIndex", 0);
				int top = positionSettings.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			if (needsSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads isStopped() || (isActive() &&
				// !samePlaylist). A stopped service therefore restarts at track 0 even when it is
				// on the same list.
				if (audioService.isStopped() || audioService.isActive() && !samePlaylist) {
					playTrack(0);
				}
				// Cleared only when the service was there to check; otherwise the sync waits for a
				// later updateList.
				needsSync = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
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
	 * The SAVE intent carries only the file name, so the list to write is handed over through
	 * setCurrentPlaylist before the service is started.
	 */
	void savePlaylist() {
		Intent serviceIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.action.SAVE", null, this, Audio29068_PlaylistManager.class);
		serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29068_playlist.json");
		Audio29068_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	/**
	 * Applies the mode to the local list, then to the service's list, updates the indicator,
	 * stores the mode name under PLAYLIST_MODE and shows the message if there is one.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// When the service's list already has the same order as the freshly shuffled local
				// list, for example because both are the same object, it is not shuffled a second
				// time; without a local list it is always shuffled.
				boolean shouldShuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
				if (shouldShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// commit writes synchronously, so getShuffleMode called right after reads the new
				// value.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// Menu selections pass null and change the mode silently; the indicator taps pass text.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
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
	 * Sets the mode on the service and the local list, refreshes the indicator, stores REPEAT_MODE
	 * and shows the message if any; the service is updated even when there is no local playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The toast is created lazily with empty text and then reused; setText replaces the
			// message shown.
			if (statusToast == null) {
				statusToast = Toast.makeText(Audio29068.this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause ends up visible: pause only when the caller says playing and
	 * the service is on this playlist. Example: the service plays another screen's list, so play
	 * stays visible here even with playing true.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the local cursor, hands the list to the service and starts its play action with
	 * TRACK_INDEX. The item is fetched through the list adapter, so updateList must already have
	 * set the adapter.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			audioService.setResumePending(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio29068.this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next refreshSeekBar set the title from the
			// service's now-playing text.
			trackTitleView = null;
			// Binds once if not yet bound; when already bound the seek bar is refreshed right
			// away.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
	}

	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Only the three RingtoneManager types map to a name and any other value throws;
	 * onContextItemSelected passes only those three.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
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
	 * Looked up on first use and then cached; if the layout has no such view the text is dropped.
	 */
	void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * statusText is updated even when no title view exists, so saved state and the receivers'
	 * checks still see the latest title.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Same lookup as getRepeatMode: the stored PLAYLIST_MODE name, SEQUENTIAL when unset, and the
	 * fallback chain only when no preferences object is returned.
	 */
	PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset so updateList can pass both to
	 * setSelectionFromTop. Example: row 12 scrolled 30 px up gives listIndex 12 and listTop -30,
	 * restoring the same partial row.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Save list position
				editor.putInt("listIndex", position);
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
	 * Defaults to true when no TelephonyManager is returned, so the ringtone option is then still
	 * offered.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			hasTelephony = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}

	/**
	 * Picks the share text in order: the prepared service's now-playing text, skipping the
	 * no_track placeholder, plus a shareable URI; else the local list's current item through
	 * getNowPlayingText; else the listening_to text with the screen title.
	 */
	private Intent createShareIntent() {
		String message = "";
		
		AudioItem nowPlayingItem = null;
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.hasShareableUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += nowPlayingItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingItem = playlist.getCurrentItem();
			message = getNowPlayingText(nowPlayingItem);
		}

		// Reached when nothing usable was found, for example with an unprepared service and no
		// current index.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}

	/**
	 * With the menu item present the spinner is shown at once and the pending flag cleared; before
	 * the menu exists only the flag is set, for onCreateOptionsMenu to act on.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		}
		else {
			refreshing = true;
		}
	}

	/**
	 * Clears the pending flag too, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshing = false;
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super, which finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the local list to the service and starts its play action at the current
			// index, 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio29068.this, audioService.getClass());
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio29068");
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio29068.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio29068.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// With the service on this list, prev and next go to the service; otherwise only
				// the local cursor moves and the rows are redrawn, with no playback started.
				if (isPlayingThisPlaylist()) {
					
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio29068.this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio29068.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio29068.this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio29068.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Tapping on the shuffle indicator toggles shuffle mode
				PlaylistMode mode = getShuffleMode();
				// Any mode other than SEQUENTIAL counts as on, so the tap turns shuffle off.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Tapping on the repeat indicator toggles repeat mode
				RepeatMode mode = getRepeatMode();
				// Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (mode) {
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

	/**
	 * The menu item id is the row position set by onCreateContextMenu and the group id picks the
	 * action; itemOffset turns the row into a playlist index. Example: offset 0 and the share
	 * entry on row 4 give group 4 and itemId 4.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int index = item.getItemId();
		// An item id of -1 carries no row and goes straight to super.
		if (index != -1) {
			int itemId = index + itemOffset;
			switch (item.getGroupId()) {
			case 1: // set ringtone
				if (ringtoneEnabled) {
					setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // set notification sound
				if (notificationEnabled) {
					setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // set alarm sound
				if (alarmEnabled) {
					setRingtone(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share track
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							String nowPlayingText = getNowPlayingText(audioItem);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						}
						else {
							Toast.makeText(Audio29068.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Audio29068.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// trackInfoItem must be set first, because preparing dialog 3 starts the
						// fetch for it.
						showDialog(3);
					}
				}
				break;
			case 11: // download track now and play after
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						// Cases 11 and 12 differ only in the last flag, which matches the AUTOPLAY
						// extra of the intent fallback: true to play after the download, false not
						// to.
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio29068");
						}
					}
				}
				break;
			case 12: // download track now
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13: // cancel track download
				// Cancel has no intent fallback and needs the bound cache service.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // play
				playTrack(itemId);
				Analytics.trackEvent("Audio", "Play", "Audio29068");
				break;
			case 15:
				playTrack(itemId);
				Analytics.trackEvent("Audio", "Play", "Audio29068");
				break;
			case 16: // pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the row is the current track of the list the
					// service is playing.
					boolean sameTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
					if (sameTrackPlaying) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						// pause playback
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio29068.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					boolean sameTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
					if (sameTrackPlaying) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						// stop playback
						Intent intent = new Intent(audioService.getStopAction(), null, Audio29068.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18: // mark as unplayed
				// Marks the row unplayed by setting its stored progress to 0; for the current
				// track the service also seeks to 0. With the cache service unbound and another
				// row chosen, nothing changes and no redraw happens.
				if (audioService != null && playlist != null) {
					boolean sameTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
					boolean refreshList = false;
					if (sameTrackPlaying) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						refreshList = true;
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
						}
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
						refreshList = true;
					}
					if (refreshList) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete Downloaded Track
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(audioItem.getUri());
						}
						else {
							Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups return super's answer directly, skipping handled = true.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the id the inflated layout root already has.
			controls.setInflatedId(-1);
			View controlsView = controls.inflate();
			if (controlsView == null) {
				controls.setVisibility(View.GONE);
			}
			else {
				// set the track title text color
				TextView title = (TextView) controlsView.findViewById(R.id.track_title);
				if (title != null) {
					// An unparsable colour leaves the layout's default text colour.
					try {
						title.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// ignore
					}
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
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		// Handle shuffle indicator box click
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		// Handle repeat indicator box click
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		Analytics.init((Context) this);
		// The constructor sets -1, so each new instance fetches its theme id here.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId((Context) this);
		}
		// Apply custom theme
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		// Registers the long-press menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29068_background_image);
		}
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A pending item or a showing dialog both count as track info in progress, which makes
			// the load below use a max age of 0.
			gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshing = savedInstanceState.getBoolean(REFRESH_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		// needsSync starts false, so updateList does not start track 0 on creation.
		needsSync = false;
		// When the manager is idle, an expandable list is requested from its saved file and
		// arrives by broadcast; otherwise the list is built straight from the resource arrays and
		// shown at once. When the manager is already loading or expanding, this instance waits for
		// its broadcast instead of starting another request.
		if (!Audio29068_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio29068_track_types, R.array.Audio29068_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, well inside int range before
				// widening to long.
				long maxAge = showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000; // 24 hours
				loadPlaylist(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this).setId("Audio29068/playlist_269580_214224_29068").setTracks(this, R.array.Audio29068_track_files, R.array.Audio29068_track_titles, R.array.Audio29068_track_descriptions,
						R.array.Audio29068_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				updateList(listView);
			}
		}
		else {
			// Expandability is recomputed only on a fresh start; after recreation the value
			// restored from the bundle is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio29068_track_types, R.array.Audio29068_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already under way gets its spinner back.
			if (Audio29068_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		// Apply custom theme
		ThemeApplier.apply(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Menu entries use the row position as item id, not the playlist index, so
	 * onContextItemSelected adds itemOffset exactly once. Nothing is added for rows outside the
	 * playlist.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu,
			android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemId = info.position + itemOffset;
		if (playlist != null && playlist.isValidIndex(itemId)) {
			AudioItem audioItem = playlist.getItem(itemId);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching the check in setRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 3 is the spinner shown while info loads; onPrepareDialog starts the fetch each
		// time it is shown.
		case 3: // getting track info
			ProgressDialog progress = new ProgressDialog(this);
			dialog = (Dialog) progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelLoadOnCancelAlt(this));
			break;
		case 2: // track info
		{
			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
			// dialog 2 is shown.
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflate the layout for the dialog
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetPlayingOnClickAlt(Audio29068.this))
					.setOnCancelListener(new ResetPlayingOnCancelAlt(Audio29068.this)).create();
		}
			break;
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built once here, so it reflects the state at menu creation.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		// The refresh item survives only when needRefreshAction is set; a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshing) { // Set up a progress indicator in the actionbar
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The tracker is told first, then super, then the info task and the view references are
		// released.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels the running info fetch, whose callback was built with this activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int index, long id) {
		int itemIndex = index + itemOffset;
		// Negative indexes, possible only with a negative itemOffset, are ignored.
		if (itemIndex >= 0) {
			playTrack(itemIndex);
			Analytics.trackEvent("Audio", "Play", "Audio29068");
		}
		super.onListItemClick(listView, view, index, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Audio29068.this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved before expanding so updateList can restore it when the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio29068");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		// The shuffle cases leave handled false, so ActionBarHelper and super still see the item.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat changes from the menu need a playlist; without one the item is passed on
			// unhandled.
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
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saved on each pause so updateList can restore the scroll later.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each field of dialog 2 is shown with its heading and divider only when non-empty,
		// otherwise all three are hidden; an empty title shows the no-title text instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the description
							// has been laid out.
							scrollView.post(new ScrollToSavedPosition(Audio29068.this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Dialog 3 starts a fetch by item kind: a live stream's URI goes to AssetFileTask with
			// a StreamMetadataCallback, an asset is opened as a file descriptor for
			// AssetTrackInfoLoader, and anything else goes to AudioInfoLoader by URI. Each task is
			// kept in trackInfoTask for cancelling.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				boolean isLive = audioItem.getTrackType().isLiveStream();
				if (isLive) {
					trackInfoItem = audioItem;
					StreamMetadataCallback callback = new StreamMetadataCallback(this, audioItem);
					AssetFileTask task = new AssetFileTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { audioItem.getUri() });
				}
				else {
					trackInfoItem = audioItem;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, audioItem);
					if (audioItem.isAsset()) {
						AssetTrackInfoLoader loader = new AssetTrackInfoLoader(callback);
						trackInfoTask = loader;
						try {
							String url = audioItem.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder. Example: folder
							// audio and URI a.mp3 open audio/a.mp3; a null or empty folder leaves
							// the URI as it is.
							if (assetFolder != null && !"".equals(assetFolder)) {
								url = assetFolder + "/" + url;
							}
							AssetFileDescriptor fd = getAssets().openFd(url);
							loader.execute(new AssetFileDescriptor[] { fd });
						}
						catch (IOException e) {
							// On an open failure the fetch state is cleared and the error is shown
							// by a runnable posted to the handler, which runs after this
							// preparation returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoErrorRunnableAlt(this, audioItem));
							}
						}
					}
					else {
						AudioInfoLoader loader = new AudioInfoLoader(callback);
						trackInfoTask = loader;
						loader.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else {
				// Without an item no fetch starts; a toast is posted and the case is logged.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoToast(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			DialogFactory.prepare(dialog);
		}
	};

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes, with SEQUENTIAL
	 * mapping to shuffle off and any unknown repeat mode to repeat off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				PlaylistMode mode = getShuffleMode();
				int itemId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleItem = shuffleMenu.findItem(itemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				int itemId;
				RepeatMode mode = getRepeatMode();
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
				MenuItem repeatItem = repeatMenu.findItem(itemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable list the manager's last status decides the reload: EXPANDED expands again
	 * from resources, SAVED loads the file with a one-day max age, and any other status leaves the
	 * list alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio29068_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
			}
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, when the list view applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// restore the tracklist scroll position
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list's own state is saved as well and restored in onResume.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog scroll offset is captured only while the track info is showing; otherwise the
		// key is not written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedInstanceState.putBoolean(REFRESH_ACTION_READY, refreshing);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binds to AudioService unless a bind is already done or pending, registers the three
	 * receivers once each, then refreshes the seek bar. onStop undoes all of this, so each start
	 * binds and registers again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// Bind to the audio player service if necessary
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent bindIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The audioServiceReceiver gets messages from the service.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio29068$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		// The setRingtoneReceiver gets messages from SetRingtoneService
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio29068$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		// The playlistManagerReceiver gets messages from the playlist manager.
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29068.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio29068$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Brings the controls up to date for state changes missed while the receivers were
		// unregistered.
		refreshSeekBar();
		Analytics.start(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves only when the manager is not already saving or expanding, so no second save
		// overlaps.
		if (playlistExpandable && !Audio29068_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		// Unbind from the audio player service if necessary
		if (serviceBound || serviceBinding) {
			// Unbinding also covers a bind still pending, and both flags are cleared so the next
			// onStart binds again.
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// Unregister the broadcast receivers and release them if necessary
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
		// Cached views are dropped so they are looked up again; hiding the spinner also clears a
		// pending spinner request.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		ActivityTracker.onStop(this);
		Analytics.stop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Looks the seek bar up again on each call, since onStop clears the field.
	 */
	void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service is bound and playing this playlist.
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The title is set only when the cached view was dropped, as playTrack and
					// onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1, like a duration of -1 below, is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						String elapsedTime = TimeFormatter.format(position);
						setCurrentTimeText(elapsedTime);
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						String totalDuration = TimeFormatter.format(totalTime);
						setTotalTimeText(totalDuration);
					}
					else {
						setTotalTimeText("0:00");
					}
					// seekUpdater is scheduled only while playing, one second after this refresh.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh, also when the player is not prepared
				// yet.
				seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
}
