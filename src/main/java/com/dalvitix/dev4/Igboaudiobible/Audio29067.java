/*
 * Shows one playlist as a track list with play, pause, previous and next buttons, shuffle and
 * repeat indicators and a seek bar, and drives playback by sending intents to AudioService, which
 * it binds in onStart and unbinds in onStop. The playlist is either built at once from resource
 * arrays or, when those arrays make it expandable, loaded, expanded and saved by
 * Audio29067_PlaylistManager; that manager's broadcasts reach PlaylistManagerReceiver, which
 * replaces the playlist field and refreshes the list. AudioServiceReceiver feeds playback state
 * back into the shared package-private fields such as seekBar, statusText and progressTimer.
 * Shuffle and repeat modes are kept in the prefKey preferences, while scroll position and current
 * track go to the activity's own preferences. Track details are fetched by a background task that
 * onPrepareDialog starts, and the fetched fields survive recreation through the saved instance
 * state.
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
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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

public class Audio29067 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Name of the shared preferences file that holds REPEAT_MODE and PLAYLIST_MODE. It is separate
	 * from the activity-private getPreferences file, which holds the list scroll position,
	 * PLAYER_STATE and CURRENT_TRACK.
	 */
	private static final String prefKey = "com.dalvitix.dev4.Igboaudiobible.AudioActivity";
	/**
	 * Keys that saveListPosition writes into the activity-private preferences, next to listIndex
	 * and listTop.
	 */
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_SLEEP_TIMER_DURATION = 0;

	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper.getThemeId only when it
     * still holds -1.
     */
    int theme = -1;
	/**
	 * When true, updateListView starts track 0 if the service is stopped or is playing another
	 * playlist, then clears the flag. onCreate resets it to false.
	 */
	boolean initialSelectionPending;

	private static boolean enabled = true;

    /**
     * Scroll offset of the track-info ScrollView. It is captured in onSaveInstanceState only while
     * that dialog is showing, and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;

	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainingInstance;
	/**
	 * Whether the refresh menu item is kept. It is true for expandable playlists and saved across
	 * recreation under "NeedRefreshAction".
	 */
	private boolean refreshNeeded;
	/**
	 * True when the playlist goes through Audio29067_PlaylistManager for load, expand and save,
	 * rather than being built straight from resources. It gates onRestart's reload and onStop's
	 * save.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a spinner request made before refreshMenuItem existed, so that onCreateOptionsMenu
	 * can apply it later.
	 */
	private boolean progressPending;
	/**
	 * Null until the options menu is built, and stays null when refresh is removed from the menu.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Null means not registered. onStart creates and registers it; onStop unregisters it and sets
	 * it back to null.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask4 refreshTask;

	/**
	 * Static, so one policy object serves every instance of this activity.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	/**
	 * A single Toast that showToast creates lazily and reuses, changing only its text.
	 */
	private Toast toast = null;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	/**
	 * Last text given to setTrackTitle. It is saved as "StatusText" so the title comes back after
	 * recreation.
	 */
	String statusText;
	/**
	 * The playlist shown in the list. PlaylistManagerReceiver replaces it when a load or expand
	 * finishes, so do not hold a copy across those broadcasts.
	 */
	Playlist playlist;
	CacheStore pendingRequest;

	/**
	 * serviceBound tells whether the connection is up; bindRequested is set before bindService so
	 * that onStart does not bind twice while a bind is pending. onStop unbinds when either flag is
	 * set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * The bound service, or null before binding and after onDestroy. Most callers check it for
	 * null before use.
	 */
	AudioService audioService;
    boolean ready;
    /**
     * Feature switches. Each one gates both adding its context menu entry and acting on a
     * selection of that entry. Ringtone, notification and alarm are off; both share paths are on.
     */
    private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Action of the intent used to bind AudioService in onStart.
	 */
	private static final String startAudioServiceAction = "com.dalvitix.dev4.Igboaudiobible.audio.action.START";
	boolean blinkVisible = false;
	/**
	 * Created during construction, so it posts to the main thread. It carries the track-info error
	 * runnables out of onPrepareDialog.
	 */
	private final Handler handler = new Handler();

    private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver setRingtoneReceiver;
	private ServiceConnection audioConnection = new AudioServiceConnection4(this);
    /**
     * When this is null, download and delete requests go out as startService intents to
     * AudioCacheService instead of direct calls.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);

	/**
	 * AudioServiceReceiver starts this timer when playback is paused and stops it on the other
	 * states, making the current-time view visible again each time it stops.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkVisibilityRunnable(this));
    private ImageView backgroundImage;
    boolean showingTrackInfo;
    /**
     * Display rotation read in onCreate; stays -1 if there is no default display.
     */
    private int rotation = -1;

    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdate = new ProgressUpdateRunnable5(this);
    /**
     * List view state from onRestoreInstanceState. onResume applies it once and then clears it, so
     * later resumes do not jump back to it.
     */
    private Parcelable listState;
    /**
     * Added to a list row position to get the playlist index. With an offset of 0, row 3 maps to
     * playlist index 3.
     */
    private int playlistOffset;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The running track-info loader. onDestroy cancels it.
     */
    TrackInfoTask3 trackInfoTask;

	/**
	 * Inflates the controls, wires the click listeners, applies the theme and restores saved
	 * state. Only after that does it choose how the playlist is obtained, because those choices
	 * read the restored flags.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub is null if the layout lacks it or it was already inflated.
        // setInflatedId(View.NO_ID) leaves the id from the music_controls root in place.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            View view = stub.inflate();

            if (view == null)
                stub.setVisibility(View.GONE);
            else {
                // customize TextViews
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // The catch keeps the layout's default colour if parsing fails.
                        int trackTitleColor = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(trackTitleColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color if the value cannot be parsed.
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton b = (ImageButton)findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }

        b = (ImageButton)findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }

        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) {
            indicatorShuffleBox.setOnClickListener(this);
        }

        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) {
            indicatorRepeatBox.setOnClickListener(this);
        }

        Analytics.init(this);

		if (theme == -1)
			theme = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			boolean shouldUseHomeAsUp = homeAsUpPolicy.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, shouldUseHomeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, theme);
        }

        ListView listView = getListView();

		// Long-pressing a row then calls onCreateContextMenu with an AdapterContextMenuInfo for
		// that row.
		registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            Resources res = getResources();
            ImageLoader.loadImage(backgroundImage, res, R.drawable.audio29067_background_image);
        }

        // This local copy is also true when a track-info fetch was in flight (trackInfoItem
        // restored), while the field reflects only the saved dialog flag. The local is used below
        // to pick the cache age.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                showingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shows the restored title at once, before the service reports anything.
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		Context context;

		initialSelectionPending = false;

        // If the manager is already loading or expanding, for example when the activity is
        // recreated mid-load, no new request is started; its broadcast will deliver the playlist.
        boolean isLoading = Audio29067_PlaylistManager.isLoadingOrExpanding(this);
		if (!isLoading) {
			context = this;
			int playlistTypesResId = R.array.Audio29067_track_types;
			int playlistResId = R.array.Audio29067_track_files;
			playlistExpandable = Playlist.isExpandable(context, playlistTypesResId, playlistResId);
			if (playlistExpandable) {
				refreshNeeded = true;
				// A maximum age of 86,400,000 ms (24 × 60 × 60 × 1000) is passed normally, and 0
				// when track info is being restored. The int product fits in an int before it
				// widens to long.
				long maxAge = showingTrackInfo || trackInfoItem != null ? 0 : 24 * 60 * 60 * 1000;
				startPlaylistLoad(maxAge);
			} else {
				// Same playlist id that expandPlaylist builds with, so both paths give playlists
				// with one identity.
				final String dir = "Audio29067/playlist_269580_214224_29067";
				int filesResId = R.array.Audio29067_track_files;
				int titlesResId = R.array.Audio29067_track_titles;
				int descriptionsResId = R.array.Audio29067_track_descriptions;
				int typesResId = R.array.Audio29067_track_types;
				// Shuffle and repeat come from preferences through getPlaylistMode and
				// getRepeatMode, so a direct build starts in the modes the user last chose.
				playlist = new PlaylistBuilder(this).setId(dir)
						.setTracks(context, filesResId, titlesResId, descriptionsResId, typesResId)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// Only a fresh start recomputes these flags here; after recreation they come from the
			// saved state read above.
			if (savedInstanceState == null) {
				context = this;
				int playlistTypesResId = R.array.Audio29067_track_types;
				int playlistResId = R.array.Audio29067_track_files;
				playlistExpandable = Playlist.isExpandable(context, playlistTypesResId, playlistResId);
				refreshNeeded = playlistExpandable;
			}
			// Only an expansion shows the refresh spinner; a plain load does not.
			isLoading = Audio29067_PlaylistManager.isExpanding(this);
			if (isLoading) {
				showExpandProgress();
			}
		}

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ThemeApplier.apply(this);

        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	/**
	 * Builds the share text in three steps. First it uses the service's now-playing text, plus the
	 * current item's URI when that URI is shareable. Failing that, it describes the playlist's
	 * current item. Failing that, it uses the action bar title. Each result goes through the
	 * listening_to format. For example, with no service and no current index, the subject is
	 * listening_to applied to the title.
	 */
	private Intent createShareIntent() {
		String subject = "";
		AudioItem audioItem;
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is skipped so nobody shares "listening to" that
			// placeholder.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to, title);
			}
			audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasShareableUri()) {
				if (subject.length() > 0)
					subject += " ";
				subject += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			audioItem = playlist.getCurrentItem();
			subject = describeItem(audioItem);
		}
		if (subject.length() == 0) {
			String headline = ActionBarHelper.getTitle(this, theme);
			subject = getString(R.string.listening_to, headline);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
		return shareIntent;
	}

	boolean isPlaylistPlaying() {
		// True only when both exist and the service holds this same playlist; it does not check
		// whether audio is actually playing.
		return audioService == null || playlist == null ? false : playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its top pixel offset, which updateListView restores with
	 * setSelectionFromTop. For example, row 5 scrolled 20 px under the top gives index 5 and top
	 * -20. An empty list gives top 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			if (prefEditor != null) {
				prefEditor.putInt("listIndex", index);
				prefEditor.putInt("listTop", top);

				if (playlist != null) {
					PlaybackState state = playlist.getPlaybackState();
					prefEditor.putString(PLAYER_STATE, state.name());
					int j = playlist.getCurrentIndex();
					prefEditor.putInt(CURRENT_TRACK, j);
				}

				// commit writes synchronously, so the position is stored before the pause
				// finishes.
				prefEditor.commit();
			}
		}
	}

    /**
     * Builds the share text for one item. A title "Genesis 1" with album "A" and year "2001" gives
     * "Genesis 1 (A, 2001)". A remote item then gets its URI appended after a space. An untitled
     * item falls back to its URI alone. A non-empty result goes through the listening_to format;
     * a null item gives an empty string.
     */
    private String describeItem(final AudioItem audioItem) {
        String itemDescription = "";
        if (audioItem != null) {
            itemDescription = audioItem.getTitle();
            if (itemDescription == null || itemDescription.length() <= 0) {
                String description;
                description = audioItem.getUri();
                if (description != null && description.length() > 0)
                    itemDescription = audioItem.getUri();
                else
                    itemDescription = "";
            } else {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String track = itemDescription + " (";
                    if (hasAlbum) {
                        track += album;
                        if (hasArtist) {
                            track += ", " + artist;
                        }
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasArtist) {
                        track += artist;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }
                    track += ")";
                    itemDescription = track;
                }
                // Only titled items reach this branch, so an untitled item never gets its URI
                // twice.
                if (audioItem.hasShareableUri()) {
                    if (itemDescription.length() > 0) {
                        itemDescription += " ";
                    }
                    itemDescription += audioItem.getUri();
                }
            }
        }
        return itemDescription.length() > 0 ? getString(R.string.listening_to, itemDescription) : "";
    }


    /**
     * Returns true when the device has a phone radio, and also when no TelephonyManager is
     * available. Only PHONE_TYPE_NONE, as on a Wi-Fi-only tablet, gives false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        int phoneType = telephonyManager == null ? 0 : telephonyManager.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE || telephonyManager == null;
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the track is not a live stream, and that a plain ringtone has phone service.
     * Each failure shows a long toast; success hands the item, folder and type to
     * SetRingtoneService. ringtoneType must be one of the three RingtoneManager types, because
     * getRingtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(itemIndex))
					audioItem = playlist.getItem(itemIndex);
				if (audioItem != null) {
					String messageText;
					if (audioItem.getTrackType().isLiveStream()) {
						messageText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						messageText = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtoneIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					String messageText = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
				}
			} else {
				String messageText = getString(R.string.error_no_playlist);
				Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
			}
		} else {
			String messageText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * When an expandable playlist is shown again, reads the manager's stored status. EXPANDED
	 * triggers a new expansion, SAVED triggers a load accepting data up to one day old, and any
	 * other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio29067_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 1000 * 60 * 60 * 24; // 1 day in milliseconds
                startPlaylistLoad(maxAge);
            }
        }
	}

	/**
	 * Asks the manager to load the saved JSON file with the given maximum age. The answer comes
	 * back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call
	 * expandPlaylist.
	 */
	private void startPlaylistLoad(long maxAge) {
        final String action = "com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.LOAD";
        Intent loadPlaylistIntent = new Intent(action, null, this, Audio29067_PlaylistManager.class);
		final String filename = "Audio29067_playlist.json";
		loadPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
		loadPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadPlaylistIntent);
    }

    /**
     * Builds an empty playlist shell with the fixed id and current modes and hands it to the
     * manager through the static setCurrentPlaylist before starting the service. The manager then
     * fills it from the resource arrays and saves it afterwards. The spinner stays until
     * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the builder returns null, a toast is shown
     * and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
		final String action = "com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.EXPAND";
		Intent expandPlaylistIntent = new Intent(action, null, getApplicationContext(), Audio29067_PlaylistManager.class);
        PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
		String className = getClass().getName();
		Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio29067/playlist_269580_214224_29067")
				.setLoadMode(loadMode).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setActivityClassName(className).build();
		if (newPlaylist != null) {
			Audio29067_PlaylistManager.setCurrentPlaylist(newPlaylist);
			int filesResId = R.array.Audio29067_track_files;
			expandPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", filesResId);
			int titlesResId = R.array.Audio29067_track_titles;
			expandPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
			int descriptionsResId = R.array.Audio29067_track_descriptions;
			expandPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsResId);
			int trackTypesResId = R.array.Audio29067_track_types;
			expandPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesResId);
			final String filename = "Audio29067_playlist.json";
			expandPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
			boolean saveAfterExpanding = true;
			expandPlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveAfterExpanding);
			startService(expandPlaylistIntent);
            showExpandProgress();
        } else {
            String message = getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Reads the persisted mode and falls back to OFF when the key is absent. Because getString
     * returns that default, the playlist, service and OFF fallbacks below apply only if
     * getSharedPreferences returns null. A stored string that is not a RepeatMode constant makes
     * valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences sharedPref = getSharedPreferences(prefKey, MODE_PRIVATE);
		if (sharedPref != null) {
			RepeatMode valueOf = RepeatMode.valueOf(sharedPref.getString(REPEAT_MODE, RepeatMode.OFF.name()));
			repeatMode = valueOf;
		}
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, with SEQUENTIAL as the default when nothing is stored.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		SharedPreferences sharedPref = getSharedPreferences(prefKey, MODE_PRIVATE);
		if (sharedPref != null) {
			PlaylistMode valueOf = PlaylistMode.valueOf(sharedPref.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
			playlistMode = valueOf;
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Play hands this playlist to the service and sends the play action with the current index, or
	 * 0 without a playlist. Prev and next go through the service only when it holds this playlist;
	 * otherwise they move the local cursor and redraw the list so the highlighted row follows. The
	 * shuffle box toggles the mode, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back
	 * to OFF.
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
					playIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					Analytics.trackEvent("Audio", "Play", "Audio29067");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			} else if (id == R.id.indicator_repeat_box) {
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

	/**
	 * The item id carries the list row position set in onCreateContextMenu, and the group id picks
	 * the action. An id of -1, or a group not listed here, goes to the superclass; every listed
	 * group reports the selection as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int itemIndex = playlistOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled)
						setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationEnabled)
						setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmEnabled)
						setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					if (shareContextEnabled) {
						Intent shareIntent;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(itemIndex);
							if (audioItem != null) {
								String subject = describeItem(audioItem);
								if (subject.length() == 0)
									subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// trackInfoItem must be set before showDialog, because onPrepareDialog
							// reads it to start the loader.
							trackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						// Only downloadable, non-live items are downloaded; group 11 asks for
						// autoplay and group 12 does not.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio29067");
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
								// This break leaves the switch, so the intent fallback below runs
								// only when the cache service is not bound.
								break;
							}
							Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;
				case 14:
					playTrack(itemIndex);
					Analytics.trackEvent("Audio", "Play", "Audio29067");
					break;
				case 15:
					playTrack(itemIndex);
					Analytics.trackEvent("Audio", "Play", "Audio29067");
					break;
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service holds. Clearing resumePending keeps the service from resuming on
					// its own afterwards.
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						// Restart seeks to 0 and clears cached progress when the row is the
						// current track; for any other row it clears only the cached progress. The
						// list is redrawn only if one of these happened.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null)
								listAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());
								break;
							}
							Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * menuInfo is cast to AdapterContextMenuInfo, since the list view is the only view registered
	 * for context menus. Entries use the row position as their item id, and onContextItemSelected
	 * adds playlistOffset back. The ringtone entry also needs phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int itemIndex = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem audioItem = playlist.getItem(itemIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareContextEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The share intent is built at menu creation, so it describes the track playing at that
	 * moment. The refresh item survives only when refreshNeeded is set; a spinner request that
	 * arrived earlier is then replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		ShareActionProvider shareActionProvider = null;
		MenuItem shareItem;
		if (shareMenuEnabled) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareActionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);

		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showExpandProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * If the menu is not built yet, only progressPending is set. For example, onCreate during an
     * expansion sets progressPending to true, and the later onCreateOptionsMenu finds the refresh
     * item and calls this again to put in the spinner.
     */
    private void showExpandProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;
    }

    final void hideExpandProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

	/**
	 * isReady marks a selection handled here. The result is true if that is set or if
	 * ActionBarHelper handles the item; otherwise the superclass decides.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReady = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				isReady = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so that updateListView can restore
				// it when the new playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio29067");
				Analytics.logEvent("Audio", "Refresh", null);
				isReady = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				isReady = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					isReady = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					isReady = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					isReady = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				isReady = true;
				break;
		}
		return isReady || ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Each time the menu is shown, checks the submenu entries that match the persisted shuffle and
	 * repeat modes. An unknown repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null)
					checkedItem.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null)
					checkedItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sets the playlist mode. The new mode will apply immediately. If the playlist is/is
	 * about to start playing, a new shuffle order will be created only if the mode is
	 * {@link PlaylistMode#SHUFFLE}.
	 * 
	 * @param playlistMode {@link PlaylistMode#SEQUENTIAL} or {@link PlaylistMode#SHUFFLE}.
	 * @param message A toast to display or null to not show a toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		Playlist audioServicePlaylist = null;
		
		if (playlist != null) {
			// The local playlist is reshuffled on every switch to SHUFFLE; the service's copy is
			// reshuffled only when its order differs.
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		if (audioService != null)
			audioServicePlaylist = audioService.getPlaylist();
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// Don't re-shuffle if the service holds a playlist with the same contents.
				boolean sameContents = playlist != null && audioServicePlaylist.hasSameOrder(playlist);
				if (!sameContents)
					audioServicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);

		// Persisting the mode lets getPlaylistMode, and every playlist built later, start in this
		// mode.
		SharedPreferences sharedPref = getSharedPreferences(prefKey, MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			if (prefEditor != null) {
				prefEditor.putString(PLAYLIST_MODE, playlistMode.name());
				prefEditor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Sets the repeat mode. The new mode will apply immediately.
	 * 
	 * @param repeatMode {@link RepeatMode#OFF}, {@link RepeatMode#ONE_TRACK} or
	 * {@link RepeatMode#ALL_TRACKS}.
	 * @param message A toast to display or null to not show a toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		
		// Written under prefKey so that getRepeatMode returns this value after a restart.
		SharedPreferences sharedPref = getSharedPreferences(prefKey, MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			if (prefEditor != null) {
				prefEditor.putString(REPEAT_MODE, repeatMode.name());
				prefEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Creates the toast once with empty text, then only swaps its text, so quick taps on the
	 * indicators replace the message shown.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Updates the shuffle indicator.
	 * @param playlistMode
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		Drawable shuffleIndicatorDrawable;

		// Any mode other than SHUFFLE shows the "off" icon. Nothing happens if the layout has no
		// indicator view.
		ImageView shuffleIndicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicatorView != null) {
			switch (playlistMode) {
				case SEQUENTIAL:
					shuffleIndicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
					shuffleIndicatorView.setImageDrawable(shuffleIndicatorDrawable);
					break;
				case SHUFFLE:
					shuffleIndicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
					shuffleIndicatorView.setImageDrawable(shuffleIndicatorDrawable);
					break;
				default:
					shuffleIndicatorDrawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
					shuffleIndicatorView.setImageDrawable(shuffleIndicatorDrawable);
					break;
			}
		}
	}

	/**
	 * Updates the repeat mode indicator.
	 * @param repeatMode
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		Drawable repeatIndicatorDrawable;

		// Unknown modes show the "off" icon, the same as OFF.
		ImageView repeatIndicatorView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicatorView != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicatorDrawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				repeatIndicatorView.setImageDrawable(repeatIndicatorDrawable);
				break;
			case ONE_TRACK:
				repeatIndicatorDrawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one);
				repeatIndicatorView.setImageDrawable(repeatIndicatorDrawable);
				break;
			case ALL_TRACKS:
				repeatIndicatorDrawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all);
				repeatIndicatorView.setImageDrawable(repeatIndicatorDrawable);
				break;
			default:
				repeatIndicatorDrawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				repeatIndicatorView.setImageDrawable(repeatIndicatorDrawable);
				break;
			}
		}
	}

	/**
	 * Binds AudioService only when neither bound nor already binding. The bind intent carries the
	 * start action and player type 0, and BIND_AUTO_CREATE creates the service if it is not
	 * running. Each of the three receivers is registered only while its field is null, matching
	 * the unregistering and nulling in onStop. The seek bar is refreshed last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, theme);

		// This value is not passed on: the intents here use player type 0.
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
            final String action = startAudioServiceAction;
            Intent intent = new Intent(action, null, this, AudioService.class).putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
            // Create a receiver for messages from the AudioService.
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
		if (setRingtoneReceiver == null) {
            // Create a receiver for messages from the SetRingtoneService.
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
        updateSeekBar();
		Analytics.start(this, "Audio");
    }

	@Override
	protected void onResume() {
		super.onResume();

        // Applied once and cleared so that a later resume does not jump back to an old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
        ActivityTracker.onPause(this);

		super.onPause();

        // Saved on every pause, so the scroll position persists even if the process is killed
        // afterwards.
        saveListPosition();

		retainingInstance = false;
	}

	/**
	 * The track-info layout is inflated here once and kept in trackInfoView; onPrepareDialog fills
	 * it and onSaveInstanceState reads its scroll offset. The progress dialog's cancel listener is
	 * a CancelLoadOnCancel.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_SLEEP_TIMER_DURATION:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetPlayingOnClick(this))
                        .setOnCancelListener(new ResetPlayingOnCancel(this));
                dialog = builder.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				dialog = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog)dialog;
				String message = getString(R.string.getting_track_info);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadOnCancel(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Runs before each showing of a managed dialog. For track info, it sets the title, falling
	 * back to track_has_no_title, and shows or hides each heading, divider and text group
	 * depending on whether its field is empty. For the progress dialog, it starts the loader that
	 * fits the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posted rather than run at once, so the scroll happens after the text set
						// above has been laid out.
						if (scrollView != null)
							scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams go to AssetFileTask with the URI, asset items to
				// AssetTrackInfoLoader with an opened file descriptor, and any other item to
				// AudioInfoLoader with the URI.
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					ShowExtendedTrackInfoCallback streamInfoListener = new ShowExtendedTrackInfoCallback(this, audioItem);
					AssetFileTask streamInfoTask = new AssetFileTask(streamInfoListener);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(new String[]{audioItem.getUri()});
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback2 trackInfoListener = new TrackInfoCallback2(this, audioItem);
					if (audioItem.isAsset()) {
						AssetTrackInfoLoader assetTask = new AssetTrackInfoLoader(trackInfoListener);
						trackInfoTask = assetTask;
						try {
							String uri = audioItem.getUri();
							String directory = playlist != null ? playlist.getFolder() : null;
							// With folder "Audio29067" and URI "a.mp3", the path is
							// "Audio29067/a.mp3"; a null or empty folder leaves the URI alone.
							String path = directory != null && !"".equals(directory) ? directory + "/" + uri : uri;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new ShowTrackInfoErrorRunnable2(this, audioItem));
						}
					} else {
						AudioInfoLoader uriTask = new AudioInfoLoader(trackInfoListener);
						trackInfoTask = uriTask;
						uriTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else {
				if (handler != null)
					handler.post(new UnableToGetTrackInfoRunnable2(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_SLEEP_TIMER_DURATION) {
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
    }

	/**
	 * Creates the adapter the first time and afterwards swaps the playlist into the existing one.
	 * The list then scrolls to the position stored by saveListPosition, which defaults to the top.
	 */
	void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                int layoutResId = R.layout.audio_list_row_audio29067;
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, layoutResId);
				setListAdapter(listAdapter);
            } else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter!=null)
					listAdapter.setPlaylist(playlist);
            }
            // Restore the last position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, offset);
            }

			if (initialSelectionPending && playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				boolean playingSamePlaylist = playlist.isSamePlaylist(audioServicePlaylist);
				// Reads as isStopped() || (isActive() && !playingSamePlaylist).
				if (audioService.isStopped() || audioService.isActive() && !playingSamePlaylist) {
					playTrack(0);
				}
				initialSelectionPending = false;
			}
		}
    }

	/**
	 * Keys match those read in onCreate and onRestoreInstanceState. listState is also kept in the
	 * field, so onResume reapplies it after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list's scroll position.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is updated only while the track-info dialog is up; otherwise the last
        // value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View child = trackInfoView.findViewById(R.id.scrollview);
            if (child != null) {
                trackInfoScrollY = child.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Needs a list adapter, since the item is looked up through it, which means updateListView
     * must have run. It moves the playlist cursor, gives the service the playlist and sends play
     * with the index. If the service is not bound, it binds with that same intent.
     */
    void playTrack(int itemIndex) {
		// Specify the current track index in the playlist.
		if (playlist != null)
			playlist.setCurrentIndex(itemIndex);

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(itemIndex);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);

			audioService.setResumePending(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			int trackIndex = itemIndex;
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Clearing titleView makes the next updateSeekBar look up the view and reset the title
			// from the service's now-playing text.
			titleView = null;

			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
                updateSeekBar();
            }
        }
    }

	/**
	 * Returns whether the given URI has a cached file on storage.
	 */
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

    /**
     * Fields shown by the track-info dialog and saved across recreation. A non-null trackInfoItem
     * after a restore means a fetch was in flight.
     */
    private View trackInfoView;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    void setCurrentTime(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	/**
	 * Stores the text in statusText as well, so the title survives recreation even when the view
	 * is missing.
	 */
	final void setTrackTitle(String text) {
        statusText = text;

		if (titleView == null)
			titleView = (TextView)findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(text);
	}

	/**
	 * The seek bar is re-found on every call, because onStop nulls it. It is enabled only when the
	 * service holds this playlist. A position or duration of -1 shows "0:00". While playing,
	 * progressUpdate is scheduled one second ahead. A new change listener is set each time, and
	 * the play and pause buttons are refreshed.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlaylistPlaying()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1)
						setTotalTime(TimeFormatter.format(totalDuration));
					else
						setTotalTime("0:00");
					boolean playing = audioService.isPlaying();
					if (playing) {
						// Update the progress periodically
						seekBar.postDelayed(progressUpdate, 1000);
					}
				} else
					seekBar.setProgress(0);
				// Listen for SeekBar changes
				SeekBar.OnSeekBarChangeListener listener = new SeekBarListener2(this);
				seekBar.setOnSeekBarChangeListener(listener);
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Saves the current playlist to file. The method supplies the current playlist to the
	 * playlist manager and instructs the manager to save its current playlist.
	 */
	final void savePlaylist() {
		final String action = "com.dalvitix.dev4.Igboaudiobible.Audio29067.PlaylistManager.action.SAVE";
		Intent savePlaylistIntent = new Intent(action, null, this, Audio29067_PlaylistManager.class);
		final String filename = "Audio29067_playlist.json";
		savePlaylistIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", filename);
		// The playlist must be handed to the manager before startService, because the SAVE action
		// saves the manager's current playlist.
		Audio29067_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * Pause is shown only when the service is playing this playlist; in every other case play is
	 * shown. For example, isPlaying true with another playlist in the service shows play.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean isVisible = isPlaying && isPlaylistPlaying();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
            if (isVisible)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
            if (isVisible)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
	}

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row position becomes a playlist index; a negative result is ignored.
        int itemIndex = playlistOffset + position;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
            Analytics.trackEvent("Audio", "Play", "Audio29067");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Cancels the track-info loader and drops the service reference, so callbacks after
     * destruction do nothing. The background drawables are cleared so the image is released.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

        audioService = null;

        if (backgroundImage !=  null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

	@Override
	protected void onStop() {
		super.onStop();

        // The playlist is saved only when it is managed and the manager is neither saving nor
        // expanding.
        if (playlistExpandable && !Audio29067_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

		if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

		// Unbinding also covers a bind that was requested but not yet connected. Both flags are
		// reset so onStart binds again.
		if (serviceBound || bindRequested) {
            unbindService(audioConnection);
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

        // View references are dropped so later lookups find the views afresh, and the spinner is
        // cleared together with any pending request.
        titleView = null;
        seekBar = null;
        hideExpandProgress();

        ActivityTracker.onStop(this);

		Analytics.stop(this);
	}

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is held for onResume, which runs after this method.
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change teardown; the superclass result is returned unchanged.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
}
