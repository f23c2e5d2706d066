/*
 * Drives a list screen for one fixed audio playlist. It builds or loads the playlist, shows it in
 * a list, and controls playback through a bound AudioService, with play, pause, previous, next,
 * shuffle and repeat controls and a seek bar. An expandable playlist is loaded and refreshed by
 * the Audio29076_PlaylistManager service; the two exchange the playlist through a static current
 * playlist, and Audio29076$PlaylistManagerReceiver handles the manager's broadcasts. onStart binds
 * the player service when needed and registers three receivers, and onStop saves, unbinds,
 * unregisters and drops cached views. Shuffle and repeat modes live in shared preferences and are
 * read back on each use.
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

public class Audio29076 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * This id is set on every playlist this activity builds, whether it comes from resources or is
	 * built for expansion.
	 */
	private static final String PLAYLIST_BASENAME = "Audio29076/playlist_269580_214224_29076";
	/**
	 * Every LOAD, SAVE and EXPAND request sends this file name to the playlist manager.
	 */
	private static final String PLAYLIST_FILENAME = "Audio29076_playlist.json";
	/**
	 * 24 × 60 × 60 × 1000 ms. It is the age limit onCreate passes on a fresh start and onRestart
	 * passes when the status is SAVED.
	 */
	private static final long ONE_DAY_MILLIS = 86400000L;

	/**
	 * As a static field it is shared by all instances. Nothing in this class assigns it after its
	 * initial true.
	 */
	private static boolean firstLaunch = true;
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();
	private Audio29076$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask5 loadTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog. onSaveInstanceState saves it, onCreate restores it,
	 * and resetTrackInfoScrollY sets it back to 0.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. Dialog 3 starts its load, and it is saved so that a
	 * recreated activity knows a fetch was pending.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask3 trackInfoTask;
	/**
	 * When true, the playlist comes from the playlist manager instead of being built directly from
	 * the track resources.
	 */
	private boolean playlistExpandable;
	/**
	 * When updatePlaylistView finds this true, it starts track 0 if the service is stopped or
	 * active on another playlist, and then clears the flag.
	 */
	boolean listNeedsRefresh;
	private boolean retainingConfig;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records that a spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu applies it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether the options menu keeps its refresh item.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * No code here assigns it, so it stays 0 and list positions equal playlist indices.
	 */
	private int listOffset;
	Playlist playlist;
	CacheStore pendingTask;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle. It is kept even when the title view is missing and saved
	 * across recreation.
	 */
	String statusText;

	AudioService audioService;
	private Audio29076$AudioServiceReceiver audioServiceReceiver;
	boolean pendingPlay;
	AudioCacheService audioCacheService;
	private Audio29076$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Records a bindService call, so onStart does not bind again and onStop unbinds even while
	 * serviceBound is still false.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches for menu items: the ringtone, notification and alarm items are off, and
	 * sharing is on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Receives the track-info failure and error work that onPrepareDialog posts.
	 */
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection playerConnection = new Audio29076AudioServiceConnection(this);

	private ServiceConnection playlistConnection = new PlaylistServiceConnection(this);

	/**
	 * The service receivers start this ticker when playback pauses and stop it on the Preparing,
	 * Playing and Stopped states.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new TickerCallback(this));

	/**
	 * While the service is playing, updateSeekBar posts this runnable to run after one second.
	 */
	Runnable progressRunnable = new ProgressRunnable2(this);

	/**
	 * Example: title "Intro", instruments "Piano", composers empty, arrangers "Strings" gives
	 * "Intro (Piano, Strings)". A URI is appended after a space when the item allows it. An item
	 * with no title yields its URI, and a null item yields empty text. A non-empty result is
	 * wrapped in the listening_to string.
	 */
	private String buildListeningToText(AudioItem item) {
		String trackText = "";
		if (item != null) {
			trackText = item.getTitle();
			if (trackText != null && trackText.length() > 0) {
				String instruments = item.getArtist();
				String composers = item.getAlbum();
				String arrangers = item.getYear();
				boolean hasInstruments = (instruments != null && instruments.length() > 0);
				boolean hasComposers = (composers != null && composers.length() > 0);
				boolean hasArrangers = (arrangers != null && arrangers.length() > 0);
				if (hasInstruments || hasComposers || hasArrangers) {
					trackText += " (";
					if (hasInstruments) {
						trackText += instruments;
						if (hasComposers) {
							trackText += ", " + composers;
						}
						if (hasArrangers) {
							trackText += ", " + arrangers;
						}
					} else if (hasComposers) {
						trackText += composers;
						if (hasArrangers) {
							trackText += ", " + arrangers;
						}
					} else if (hasArrangers) {
						trackText += arrangers;
					}
					trackText += ")";
				}
				if (item.hasShareableUri()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText = trackText + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackText = item.getUri();
				} else {
					trackText = "";
				}
			}
		}
		return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
	}

	/**
	 * Checks storage, the playlist, the index and the track type before it starts
	 * SetRingtoneService, and shows a long toast when any check fails. Live streams are refused,
	 * and so is a phone ringtone on a device without telephony.
	 */
	private void setRingtone(int position, int ringtoneType) {
		// External storage must be mounted, or the request stops with a toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem trackItem;
				if (playlist.isValidIndex(position)) {
					trackItem = playlist.getItem(position);
				} else {
					trackItem = null;
				}
				if (trackItem != null) {
					if (trackItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service gets the track item, the playlist's folder and the ringtone
						// type.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", trackItem);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, with maxAgeMillis as the age
	 * limit. onCreate passes 0 when it is recreated while track info was shown or being fetched.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.action.LOAD", null, this, Audio29076_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	void updatePlaylistView(ListView view) {
		if (view != null) {
			// The adapter is created only once; later calls just give it the new playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29076));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Each call restores the scroll position that savePlaylistScroll stored, and defaults
			// to the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// The test reads as stopped OR (active AND not same). Example: the service is playing
			// another playlist, so samePlaylist is false and isActive is true, and playTrack(0)
			// runs.
			if (listNeedsRefresh && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isActive() && !samePlaylist) {
					playTrack(0);
				}
				listNeedsRefresh = false;
			}
		}
	}

	void updateShuffleIcon(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's playlist, updates the icon,
	 * stores the mode and shows message when it is not empty.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Choosing SHUFFLE reorders the playlist on every call, even when it was already
			// shuffled.
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's copy is shuffled only if it does not already share this playlist's order
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		// getShuffleMode reads this PLAYLIST_MODE entry first. commit writes it synchronously, so
		// the next read sees the new mode.
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself rather than on the service's playlist.
	 * It is also set on the activity's playlist and stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * Reuses one Toast and only replaces its text, so a new message takes the place of the one on
	 * screen.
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

	void updatePlayPauseButtons(boolean playing) {
		// Only one of play and pause is visible at a time. Pause shows only when playing is true
		// and the service holds this playlist.
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the given URI has a downloaded copy in the audio cache
	boolean isCached(String uri) {
		// A null cache service or an empty URI gives false; otherwise the result depends on
		// whether the file the cache service maps the URI to exists.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item is read from the list adapter at the same position, so the adapter must already
		// be set or this throws a NullPointerException.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			audioService.setResumePending(false);
			// The play intent carries the track index and is sent through startService as well as
			// being used for binding.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
			startService(intent);
			// With trackTitleView cleared, the next updateSeekBar call sets the title from the
			// service again.
			trackTitleView = null;
			// Without a binding the same intent is used to bind; with one, the seek bar is
			// refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds exactly the activity's current playlist, the
				// index transfer is skipped and only the state is copied.
				if (!servicePlaylist.isIdentical(playlist)) {
					// If the service's playlist does not match the new one, the method returns and
					// leaves the service's playlist in place.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is used only if its item at that index is the item
					// actually playing. Otherwise the playing item is searched for in the new
					// list, first by equality and then by URI. Example: the service sits at index
					// 5 but is playing track X, which is at index 2 of the new list, so the index
					// becomes 2.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one out of range, leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm, so
	 * callers must pass one of the three RingtoneManager constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	final void setTrackTitle(String text) {
		// statusText is updated even when the view cannot be found, so the text still reaches
		// onSaveInstanceState.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29076_PlaylistManager.class);
		// A playlist built with the current modes but no tracks is published as the manager's
		// current playlist before the request. The intent carries the resource ids of the track
		// files, titles, descriptions and types to fill it from.
		Playlist expandable = new PlaylistBuilder(this)
				.setId(PLAYLIST_BASENAME)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
		if (expandable != null) {
			Audio29076_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29076_track_files);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29076_track_titles);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29076_track_descriptions);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29076_track_types);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until an EXPANDED broadcast or an expansion ERROR broadcast hides
			// it, or until onStop does.
			showRefreshProgress();
		} else {
			// When no playlist could be built, the list is redrawn with the playlist the activity
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// Preferences decide whenever they exist, with OFF as the default. valueOf throws
			// IllegalArgumentException for a stored name that is not a RepeatMode. The playlist
			// and the service are asked only when getSharedPreferences returns null.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// Works the same way as getRepeatMode, with SEQUENTIAL as the default and the
			// PLAYLIST_MODE key.
			shuffleMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

	private void savePlaylistScroll() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// top is the first visible row's pixel offset, or 0 when no row is laid out. Together with
		// listIndex it lets setSelectionFromTop restore the same scroll.
		int top = firstChild == null ? 0 : firstChild.getTop();
		// These values go into the activity's own preferences, not the AudioActivity file that
		// holds the modes.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE
		// counts as absent.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		String text = "";
		// A prepared service supplies the text: its now-playing text, unless that is the no_track
		// placeholder, followed by the current item's URI when it can be shared. Otherwise the
		// playlist's current item is described by buildListeningToText, and an empty result falls
		// back to the action bar title.
		if (audioService != null && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildListeningToText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Clearing the flag here means no request is left waiting for the menu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// The menu is not ready yet; show the progress once it is created
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void updateSeekBar() {
		// The bar is looked up on every call, because onStop drops the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The max is the service's duration, so progress from getPosition and from
					// POSITION_CHANGED broadcasts uses the same scale. A value of -1 for the
					// position or the duration shows 0:00.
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
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Each call installs a new listener and then syncs the play/pause buttons with the
				// service.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The bar is disabled when there is no service or the service holds another
				// playlist.
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.action.SAVE", null, this, Audio29076_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The intent carries only the file name, so the playlist reaches the manager through its
		// static current playlist.
		Audio29076_PlaylistManager.setCurrentPlaylist(playlist);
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

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			Intent intent;
			// Play hands the activity's playlist to the service and starts the current index, or
			// index 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio29076");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it holds this playlist. Otherwise
				// only the playlist's cursor moves and the list redraws, and no playback starts.
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);

				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);

				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle switches between SEQUENTIAL and SHUFFLE, based on the mode stored in
				// preferences.
				PlaylistMode mode = getShuffleMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Repeat steps from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal = true;
		Intent intent;
		int itemID = item.getItemId();
		// Item ids are list positions, and listOffset turns them into playlist indices. The group
		// id picks the action, and unknown groups go to the superclass.
		if (itemID != -1) {
			itemID += listOffset;
			switch (item.getGroupId()) {
				case 1:
					// Each ringtone group acts only when its feature flag is on.
					if (ringtoneEnabled) {
						setRingtone(itemID, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(itemID, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(itemID, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Share builds its text from the chosen track, not from the playing one, and
					// falls back to the action bar title.
					if (shareEnabled) {
						AudioItem trackItem;
						Intent shareIntent = null;
						if (playlist != null) {
							trackItem = playlist.getItem(itemID);
							if (trackItem != null) {
								String text = buildListeningToText(trackItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
				case 6:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(itemID);
						if (trackItem != null) {
							AudioType type = trackItem.getTrackType();
							// Both kinds of track record the item and open dialog 3;
							// onPrepareDialog then starts the matching load.
							if (type.isLiveStream()) {
								pendingTrackItem = trackItem;
								showDialog(3);
							} else {
								pendingTrackItem = trackItem;
								showDialog(3);
							}
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem iSelectedItem = playlist.getItem(itemID);
						// Groups 11 and 12 download a downloadable track that is not a live
						// stream, through the cache service when there is one and otherwise
						// through a DOWNLOAD intent. Group 11 asks for autoplay and group 12 does
						// not.
						if (iSelectedItem != null && iSelectedItem.isDownloadable()) {
							AudioType type = iSelectedItem.getTrackType();
							if (!type.isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.downloadAudio(iSelectedItem.getUri(), false, true);
								} else {
									intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", iSelectedItem.getUri());
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEvent("Audio", "Play", "Audio29076");
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem iSelectedItem = playlist.getItem(itemID);
						if (iSelectedItem != null && iSelectedItem.isDownloadable()) {
							AudioType type = iSelectedItem.getTrackType();
							if (!type.isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.downloadAudio(iSelectedItem.getUri(), false, false);
								} else {
									intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", iSelectedItem.getUri());
									intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem iTrack = playlist.getItem(itemID);
						if (iTrack != null) {
							audioCacheService.cancelDownload(iTrack.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the chosen track.
					playTrack(itemID);
					Analytics.trackEvent("Audio", "Play", "Audio29076");
					break;
				case 15:
					playTrack(itemID);
					Analytics.trackEvent("Audio", "Play", "Audio29076");
					break;
				case 16:
					if (audioService != null && playlist != null) {
						boolean play = false;
						// Pause (16) and stop (17) act only when the chosen track is the current
						// one in the playlist the service holds.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID)) {
							play = true;
						}
						if (play) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean play = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID)) {
							play = true;
						}
						if (play) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean refresh = false;
						boolean play = false;
						// Group 18 rewinds. The service seeks to 0 only for the current track,
						// while any track's saved cache progress is reset to 0 when the cache
						// service exists, and the list redraws if anything changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemID)) {
							play = true;
						}
						if (play) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							audioService.seekTo(0);
							refresh = true;
							if (audioCacheService != null) {
								String uri = playlist.getItemUri(itemID);
								audioCacheService.setProgress(uri, 0);
							}
						} else {
							if (audioCacheService != null) {
								String uri = playlist.getItemUri(itemID);
								audioCacheService.setProgress(uri, 0);
								refresh = true;
							}
						}
						if (refresh) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem iSelectedItem = playlist.getItem(itemID);
						if (iSelectedItem != null) {
							if (audioCacheService != null) {
								// Group 19 deletes the cached copy, either directly or through a
								// DELETE intent.
								audioCacheService.deleteAudio(iSelectedItem.getUri());
							} else {
								intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", iSelectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
			default:
				retVal = super.onContextItemSelected(item);
				break;
			}
		} else {
			// An item id of -1 goes straight to the superclass.
			retVal = super.onContextItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub. If inflation returns no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View rowView = stub.inflate();
			if (rowView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)rowView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the layout's default color
					}
				}
			}
		}

		// The buttons are cached in fields so that updatePlayPauseButtons can switch them later.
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		Analytics.init((Context) this);

		// A themeIndex that is already set keeps its value.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView view = getListView();
		registerForContextMenu(view);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29076_background_image);
		}

		boolean gettingInfo = false;
		// Restores the track-info values, the title and the refresh flags after recreation.
		// gettingInfo records that a track-info fetch was pending.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				gettingInfo = true;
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
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		listNeedsRefresh = false;
		// When no load or expansion is running, the playlist is either requested from the manager
		// (if expandable) or built directly from the track resources. When one is running, it is
		// left to finish and only the spinner is restored.
		if (!Audio29076_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio29076_track_types, R.array.Audio29076_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: rotating during a fetch makes savedInstanceState non-null and
				// gettingInfo true, so the call is loadPlaylist(0). A fresh start passes one day.
				long cacheMaxAgeMS = ((savedInstanceState == null || (showingTrackInfo == false && gettingInfo == false)) ? ONE_DAY_MILLIS : 0L);
				loadPlaylist(cacheMaxAgeMS);
			} else {
				playlist = new PlaylistBuilder(
						this)
					.setId(PLAYLIST_BASENAME)
					.setTracks(this, R.array.Audio29076_track_files, R.array.Audio29076_track_titles, R.array.Audio29076_track_descriptions, R.array.Audio29076_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setActivityClassName(getClass().getName())
					.build();
				updatePlaylistView(view);
			}
		} else {
			// Without saved state the expandable flag is worked out again; with saved state the
			// restored values stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio29076_track_types, R.array.Audio29076_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio29076_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ThemeApplier.apply(this);

		// Remember the current rotation of the display
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with the raw list position as their id, and onContextItemSelected adds
		// listOffset again.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem trackItem = playlist.getItem(position);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());
				// Track info (group 6) is offered only for a non-null item, and the ringtone item
				// also needs telephony.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

			// Dialog 2 shows track info. Its view is kept in trackInfoView so that onPrepareDialog
			// and onSaveInstanceState can reach its fields and scroll view.
			case 2:
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickFlagListener(this))
					.setOnCancelListener(new DialogCancelFlagListener(this))
					.create();
				break;
			// Dialog 3 is an indeterminate progress shown while track info loads; cancelling it
			// goes to TrackLoadCancelListener3.
			case 3:
				ProgressDialog tmpDialog = new ProgressDialog(this);
				tmpDialog.setMessage(getString(R.string.getting_track_info));
				tmpDialog.setIndeterminate(true);
				tmpDialog.setOnCancelListener(new TrackLoadCancelListener3(this));
				dialog = tmpDialog;
				break;
			// DialogFactory builds dialog 0 and also prepares it in onPrepareDialog.
			case 0:
				dialog = DialogFactory.create(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;

		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is set when the menu is built, so its text reflects what was
				// playing at that moment.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(menuInflater, menu);

		// The refresh item is kept only when needRefreshAction is set. A spinner requested earlier
		// is shown now that the item exists.
		if (needRefreshAction) {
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

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		// A running track-info task is cancelled and may be interrupted, and the pending item is
		// dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		// A negative index is not played.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.trackEvent("Audio", "Play", "Audio29076");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean handled = false;

		switch (item.getItemId()) {

			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			case R.id.refresh:
				// The scroll position is saved before expanding, so updatePlaylistView can restore
				// it.
				savePlaylistScroll();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio29076");
				Analytics.logEvent("Audio", "Refresh", null);
				handled = true;
				break;

			case R.id.share:
				intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;

			// The shuffle items change the mode with no toast and leave handled false, so the item
			// also reaches ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// The repeat items act only when a playlist exists.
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
				// This item shows the no_current_track toast in every case.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

		}
		// Items not handled here go to ActionBarHelper first and then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position is saved on each pause for updatePlaylistView to restore.
		savePlaylistScroll();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		View tmpView;
		TextView textView;
		if (id == 2) {
			tmpView = trackInfoView;
			// Each optional field (artist, album, year, shoutcast, description) shows its heading,
			// divider and text only when it is not empty, and hides all three otherwise. The title
			// falls back to track_has_no_title.
			if (showingTrackInfo && tmpView != null) {
				textView = (TextView) tmpView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = tmpView.findViewById(R.id.artist_heading);
				View artistLine = tmpView.findViewById(R.id.artist_line);
				textView = (TextView) tmpView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View albumHeading = tmpView.findViewById(R.id.album_heading);
				View albumLine = tmpView.findViewById(R.id.album_line);
				textView = (TextView) tmpView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View yearHeading = tmpView.findViewById(R.id.year_heading);
				View yearLine = tmpView.findViewById(R.id.year_line);
				textView = (TextView) tmpView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = tmpView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = tmpView.findViewById(R.id.shoutcast_line);
				textView = (TextView) tmpView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = tmpView.findViewById(R.id.description_heading);
				View descriptionLine = tmpView.findViewById(R.id.description_line);
				textView = (TextView) tmpView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) tmpView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the scroll view's queue rather than run
							// right away.
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Preparing dialog 3 starts the load each time. Live streams use AssetFileTask on the
			// URI, asset tracks open a file descriptor from the assets, and other tracks use
			// AudioInfoLoader.
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				AudioType type = trackItem.getTrackType();
				if (type.isLiveStream()) {
					pendingTrackItem = trackItem;
					Audio29076StreamInfoCallback callback = new Audio29076StreamInfoCallback(this, trackItem);
					AssetFileTask task = new AssetFileTask(callback);
					trackInfoTask = task;
					task.execute(trackItem.getUri());
				} else {
					AssetFileDescriptor afd;
					String filename;
					String folder;
					pendingTrackItem = trackItem;
					TrackInfoLoadCallback loadCallback = new TrackInfoLoadCallback(this, trackItem);
					if (trackItem.isAsset()) {
						AssetTrackInfoLoader loader = new AssetTrackInfoLoader(loadCallback);
						trackInfoTask = loader;
						try {
							filename = trackItem.getUri();
							folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "t1.mp3" open "audio/t1.mp3"; a null
							// or empty folder uses the URI alone.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							afd = getAssets().openFd(filename);
							loader.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoFailureRunnable(this, trackItem));
							}
						}
					} else {
						AudioInfoLoader loader = new AudioInfoLoader(loadCallback);
						trackInfoTask = loader;
						loader.execute(trackItem.getUri());
					}
				}
			} else {
				// With no pending item, an error toast is posted and the event is logged.
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoErrorToast3(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is shown, the submenu entries that match the stored modes are
		// checked.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode shuffleMode = getShuffleMode();
				int itemID;
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					itemID = R.id.shuffle_mode_off;
				} else {
					itemID = R.id.shuffle_mode_on;
				}
				item = subMenu.findItem(itemID);
				if (item != null) {
					item.setChecked(true);
				}

			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemID;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						itemID = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemID = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemID = R.id.repeat_mode_all;
						break;
					default:
						itemID = R.id.repeat_mode_off;
						break;
				}
				item = subMenu.findItem(itemID);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's last status decides what happens: EXPANDED
		// expands again, SAVED reloads with a one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus plStatus = Audio29076_PlaylistManager.readStatus(this);
			if (plStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (plStatus == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume applies it, and then dropped.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause clears the mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the dialog only while track info is showing; otherwise the key
		// is left out and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds with a START intent only when the service is neither bound nor already requested.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, playerConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered once per start. onStop unregisters it and sets
		// it to null, so the next onStart registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio29076$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio29076$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29076.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio29076$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();

		Analytics.start(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio29076_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds whenever a bind was requested, even if the connection never completed, and
		// resets both flags so that onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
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
		// Cached views are dropped, so updateSeekBar and setTrackTitle look them up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.stop(this);
	}

	@Override
	protected void onUserLeaveHint() {

		AudioService service = audioService;
	}

	/*
	 * Members the helpers call.
	 */

	// The value the player connection hands to the service after the playlist.
	static boolean isFirstLaunch() {
		return firstLaunch;
	}

	void clearPendingTrackItem() {
		pendingTrackItem = null;
	}

	void resetTrackInfoScrollY() {
		trackInfoScrollY = 0;
	}

	void clearTrackInfoTask() {
		trackInfoTask = null;
	}
}
