/*
 * Shows a playlist of audio tracks in a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives AudioService for playback. onStart binds the service and registers three
 * broadcast receivers; onStop unbinds, unregisters them and drops cached views. The receivers and
 * helper classes work directly on package-visible fields such as playlist, audioService, seekBar,
 * progressTicker and statusText. The playlist is either built in onCreate from resource arrays or,
 * when Playlist.isExpandable says so, loaded or expanded by the Audio29053_PlaylistManager
 * service, which returns results through its static current playlist and a broadcast. Shuffle and
 * repeat modes are stored in shared preferences and pushed to both the local playlist and the
 * service's playlist.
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
import android.text.format.DateUtils;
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

public class Audio29053 extends SherlockListActivity
		implements View.OnClickListener {

	private final static boolean TRACK_AUDIO_SYNC_PROGRESS = true;
	
	/**
	 * List scroll state. onSaveInstanceState saves it, onRestoreInstanceState reads it back, and
	 * onResume applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
	 * expandable and carried across recreation as NeedRefreshAction.
	 */
	private boolean needRefreshAction;
	/**
	 * Each receiver is non-null only while registered. onStart creates and registers it when null,
	 * and onStop unregisters it and sets it back to null, so a second onStart does not register it
	 * twice.
	 */
	private Audio29053$AudioServiceReceiver audioServiceReceiver;
	private Audio29053$SetRingtoneReceiver setRingtoneReceiver;
	private Audio29053$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Last text passed to setTrackTitle. It is saved as StatusText and restored in onCreate, and
	 * the service receiver compares it with the no_track string before clearing the title.
	 */
	String statusText;
	
	/**
	 * Shared by all instances; onCreate asks it whether home-as-up applies to the "list" screen.
	 */
	private static HomeAsUpPolicy actionBarHelper = new HomeAsUpPolicy();

	/**
	 * Result of Playlist.isExpandable on the track type and file arrays. When true the playlist
	 * comes from Audio29053_PlaylistManager, and only then do onRestart reload it and onStop save
	 * it.
	 */
	private boolean playlistExpandable;

	/**
	 * Canceled and cleared in onStop.
	 */
	private AudioCacheSyncTask loadTask;

	/**
	 * Display rotation read at the end of onCreate; it stays -1 when no default display is
	 * returned.
	 */
	private int lastRotation = -1;
	
	/**
	 * Added to list row positions to turn them into playlist indices in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;
	
	/**
	 * Created with the activity, so the runnables onPrepareDialog posts run on the thread that
	 * built it.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * When true, the next refreshList with a bound service starts track 0 if the service is
	 * stopped, or if it is active on another playlist, and then clears the flag. onCreate starts
	 * it at false.
	 */
	boolean pendingPlaylistSync;

	/**
	 * Playlist the list shows. PlaylistManagerReceiver replaces it when a load or expand finishes,
	 * and isPlayingPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;

	private TextView trackTitle;

	/**
	 * Looked up lazily by setTimeCurrent. The receivers make it visible again after they stop the
	 * ticker.
	 */
	TextView timeCurrent;

	private TextView timeTotal;

	/**
	 * Looked up again by updateSeekBar and set to null in onStop, so every caller tests it for
	 * null.
	 */
	SeekBar seekBar;

	/**
	 * Set to null by clearCacheState.
	 */
	CacheStore loadingTask;
	
	/**
	 * Feature switches. Each one gates both its context menu entry and the handling in
	 * onContextItemSelected, so a disabled group does nothing even if selected. Only the two share
	 * switches start true.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Set to true by onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Started by the receivers when the service pauses on this playlist, and stopped when it
	 * plays, prepares or stops.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable2(this));
	
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new ProgressTicker2(this);

	/**
	 * Bound player service. It is null before a connection and after onDestroy, so every use here
	 * tests it first.
	 */
	AudioService audioService;

	/**
	 * Cache service. When it is null, download and delete fall back to intents that start
	 * AudioCacheService, while cancel and progress reset are skipped.
	 */
	AudioCacheService audioCacheService;

	private ServiceConnection playerConnection = new PlayerServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	
	/**
	 * serviceBound and bindPending keep binds and unbinds paired. onStart binds only when both are
	 * false and then sets bindPending; onStop unbinds when either is true and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	boolean playPending = false;
	
	/**
	 * Read from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	boolean errorPending;

	/** Blink phase of the current time while paused, and whether the cache service is bound. */
	boolean blinkVisible;
	boolean cacheBound;
	
	/*Track Info Dialog*/
	boolean showingTrackInfo;
	/**
	 * Item whose details dialog 3 loads. It is saved as GettingTrackInfo so a recreated activity
	 * loads it again, and it is cleared when asset loading fails and by dismissProgressIndicator.
	 */
	AudioItem trackInfoItem;
	/**
	 * Text the track info loaders fill in and onPrepareDialog(2) shows. A null or empty field
	 * hides its heading, rule and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * Running loader for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask3 trackInfoTask;
	/**
	 * Scroll offset of the description. onSaveInstanceState records it only while the dialog is
	 * showing, and the scroll runnable applies it.
	 */
	int trackInfoScrollY;
	/**
	 * View inflated for dialog 2 in onCreateDialog. onPrepareDialog and onSaveInstanceState look
	 * up its children.
	 */
	private View trackInfoView;
	/******************/
	
	private Toast toast = null;

	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * then shows the progress. It is saved as StartProgressWhenActionReady.
	 */
	private boolean progressPending;

	/**
	 * Refresh menu item, kept only while needRefreshAction is true.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Stays -1 until onCreate reads the theme from ActionBarHelper.
	 */
	int themeId = -1;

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
	 * Play hands the playlist to the service before starting it, while pause and stop only send
	 * their actions. Previous and next go to the service only when it plays this playlist;
	 * otherwise they move the local current index and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Hands this playlist to the service first, then starts it at the playlist's
					// current index, or at 0 when there is no playlist, with player type 0.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.setPlayerType(0);
					Intent playStreamIntent = new Intent(
							this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					int currentTrack = (playlist != null) ? playlist
							.getCurrentIndex() : 0;
					playStreamIntent.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX",
							currentTrack);
					playStreamIntent.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE",
							0);
					startService(playStreamIntent);

					Analytics.trackEvent("Audio",
							"Play", "Audio29053");
				}
			} else 
			
			if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent pauseIntent = new Intent(
							this.audioService.getPauseAction(), null, this,
							this.audioService.getClass());
					startService(pauseIntent);
				}
			} else 
			
			if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent stopIntent = new Intent(
							this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					startService(stopIntent);
				}
			} else 
			
			if (id == R.id.prev) {
				// The service is not null-checked here, since isPlayingPlaylist() is true only
				// when it is bound.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(this.audioService.getPreviousAction(),
							null, this, this.audioService
									.getClass());
					startService(prevIntent);
				} else {
					if (this.playlist != null) {
						this.playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else 
			
			if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(
							this.audioService.getNextAction(), null, this,
							this.audioService.getClass());
					startService(nextIntent);
				} else {
					if (this.playlist != null) {
						this.playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else 
			
			if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box toggles
				// between the two modes.
				PlaylistMode mode = (PlaylistMode) getPlaylistMode();

				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else 

			if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = (RepeatMode) getRepeatMode();

				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each
				// step.
				switch (mode) {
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
	 * The item id carries the row position that onCreateContextMenu put there, and listOffset
	 * turns it into a playlist index; the group id picks the action. Row 3 with offset 0 gives
	 * index 3. An id of -1 or an unknown group goes to super, and every handled group returns
	 * true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		boolean Callsuper = false;

		int index = -1;

		if ((index = item.getItemId()) != -1) {
			int which = item.getGroupId();
			index += listOffset;

			AudioItem selectedItem = null;

			switch (which) {

			// Groups 11 and 12 act only for a downloadable item that is not a live stream. When
			// the cache service is bound it is called directly, otherwise AudioCacheService is
			// started with a DOWNLOAD intent. The two groups differ only in the last flag and in
			// AUTOPLAY: true for 11, false for 12.
			case 11:
			{
				if (this.playlist != null) {
					selectedItem = this.playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isDownloadable()
								&& !selectedItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.downloadAudio(
										selectedItem.getUri(), false,
										true);
							} else {
								Intent downloadIntent = new Intent(
										"com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
												selectedItem.getUri());
								downloadIntent
										.putExtra(
												"com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY",
												true);
								this.startService(downloadIntent);
							}
							Analytics.trackEvent(
									"Audio", "Play",
									"Audio29053");
						}
					}
				}
			}
				break;
			case 12:
			{
				if (this.playlist != null) {
					selectedItem = this.playlist.getItem(index);

					if (selectedItem != null) {
						if (selectedItem.isDownloadable()
								&& !selectedItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.downloadAudio(
										selectedItem.getUri(), false,
										false);
							} else {
								Intent downloadIntent = new Intent(
										"com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								downloadIntent
										.putExtra(
												"com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
												selectedItem.getUri());
								downloadIntent
										.putExtra(
												"com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY",
												false);
								this.startService(downloadIntent);
							}
						}

					}
				}
			}
				break;
			// Cancel has no intent fallback, so it does nothing while the cache service is
			// unbound.
			case 13:
			{
				if (this.playlist != null) {
					selectedItem = this.playlist.getItem(index);

					if (selectedItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService
									.cancelDownload(selectedItem.getUri());
						}
					}
				}
			}				
				break;
			// Groups 14 and 15 do the same thing: start the track at index.
			case 14:
				playTrack(index);
				Analytics.trackEvent("Audio", "Play",
						"Audio29053");
				break;
			case 15:
				playTrack(index);

				Analytics.trackEvent("Audio", "Play",
						"Audio29053");
				break;
			// Pause applies only when the service holds this playlist and index is its current
			// track. Resume is turned off before the pause action is sent.
			case 16:
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.setPlayerType(0);
						this.audioService.setResumePending(false);
						Intent pauseIntent = new Intent(this.audioService
								.getPauseAction(), null, this, this.audioService
								.getClass());
						startService(pauseIntent);
					}
				}
				break;
			// Stop follows the same rule as pause.
			case 17:
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.setPlayerType(0);
						this.audioService.setResumePending(false);
						Intent stopIntent = new Intent(this.audioService
								.getStopAction(), null, this, this.audioService
								.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
			{
				// Restarts a track. The service's current track is also sought to 0, while any
				// other track only has its stored progress reset, which needs the cache service.
				// The list redraws only when one of these happened.
				if (this.audioService != null && this.playlist != null) {
					boolean done = false;
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(index)) {
						this.audioService.setPlayerType(0);
						this.audioService.setResumePending(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									this.playlist.getItemUri(index), 0);
						}
						done = true;
					} else {
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									this.playlist.getItemUri(index), 0);
							done = true;
						}
					}
					if (done) {
						BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			// Delete works like download: a direct call when the cache service is bound, a DELETE
			// intent otherwise.
			case 19:
			{
				if (this.playlist != null) {
					selectedItem = this.playlist.getItem(index);

					if (selectedItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService
									.deleteAudio(selectedItem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);
							deleteIntent
									.putExtra(
											"com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
											selectedItem.getUri());
							this.startService(deleteIntent);
						}
					}

				}
			}
				break;
			// Groups 1 to 3 set the item as ringtone, notification sound or alarm sound, each only
			// while its switch is on.
			case 1:
				if (this.ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (this.notificationSoundEnabled) {
					setAsRingtone(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (this.alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Share sends the item's now-playing text, or listening_to with the action bar title
			// when that text is empty. It shows a toast instead when there is no playlist or no
			// item.
			case 4:
				if (this.shareContextEnabled) {
					Intent launchIntent = null;

					if (this.playlist != null) {
						selectedItem = this.playlist.getItem(index);
						if (selectedItem != null) {
							String nowPlayingText = getNowPlayingText(selectedItem);
							String text = nowPlayingText;

							if (nowPlayingText.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												this.themeId));
							}

							launchIntent = new Intent(Intent.ACTION_SEND);
							launchIntent.setType("text/plain");
							launchIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (launchIntent != null) {
						startActivity(launchIntent);
					}
				}
				break;
			// Dialog 3 starts the info loader in onPrepareDialog, so trackInfoItem has to be set
			// before showDialog is called.
			case 6:
			{
				if (this.playlist != null) {
					selectedItem = this.playlist.getItem(index);

					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();

						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
			}
				break;
			default:
				Callsuper = true;
			}

		} else {
			Callsuper = true;
		}

		// Handled groups return true without calling super.
		return Callsuper ? super.onContextItemSelected(item) : true;
	}

	/**
	 * Inflates the controls, wires the click listeners and sets up the action bar. It then
	 * restores track info and status from the saved state, and finally either starts a playlist
	 * load or builds the playlist directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With -1 (View.NO_ID) the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			
			// When nothing is inflated the stub is hidden.
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				
				if (trackTitle != null) {
					// A color the parser rejects leaves the title in its default color.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		// The buttons are cached in fields because updatePlayPauseButtons switches their
		// visibility later.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		Analytics.init((Context) this);
		
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar bar = this.getSupportActionBar();

		if (bar != null) {
			ActionBarHelper.setupActionBar(bar,
					false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			// The theme is applied after setupActionBar so it is not overwritten by the default
			// setup.
			ActionBarHelper.applyTheme(this, bar, this.themeId);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(),
					R.drawable.audio29053_background_image);
		}

		boolean restoringTrackInfo = false;

		// These keys match the ones onSaveInstanceState writes. A saved item means dialog 3 was
		// loading and should load again.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			if ((trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo")) != null) {
				restoringTrackInfo = true;
			}

			this.trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			this.statusText = savedInstanceState
					.getString("StatusText");

			// A restored status is shown right away.
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.progressPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady", false);
			this.needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction", false);
			this.playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable", false);
		}

		this.pendingPlaylistSync = false;

		// When the manager is idle, an expandable playlist is loaded from its saved file, with a
		// max age of 0 while track info is involved and one day (86,400,000 ms) otherwise. A fixed
		// playlist is instead built from the four resource arrays and shown at once.
		if (!Audio29053_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = (Playlist.isExpandable(this,
					R.array.Audio29053_track_types,
					R.array.Audio29053_track_files));

			if (playlistExpandable) {
				this.needRefreshAction = true;
				loadPlaylist((this.showingTrackInfo || restoringTrackInfo) ? 0
						: DateUtils.DAY_IN_MILLIS);
			} else {
				this.playlist = new PlaylistBuilder(this)
						.setId(
								"Audio29053/playlist_269580_214224_29053")
						.setTracks(this,
								R.array.Audio29053_track_files,
								R.array.Audio29053_track_titles,
								R.array.Audio29053_track_descriptions,
								R.array.Audio29053_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// The manager is already busy. The expandable flag is recomputed only on first
			// creation, because otherwise it came from the saved state, and the refresh progress
			// is shown while it expands.
			if (savedInstanceState == null) {
				this.playlistExpandable = (Playlist.isExpandable(this,
						R.array.Audio29053_track_types,
						R.array.Audio29053_track_files));
				this.needRefreshAction = this.playlistExpandable;
			}

			if (Audio29053_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		
		ThemeApplier.apply(this);
		
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		
		if (defaultDisplay != null) {
			this.lastRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Each entry's item id is the row position without listOffset; onContextItemSelected adds the
	 * offset. This menu adds only groups 1, 2, 3, 4 and 6.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The cast holds because the menu comes from the list registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int trackIndex = info.position + listOffset;

		if (this.playlist != null) {
			// Entries are added only when isValidIndex accepts the index. A missing item gets the
			// generic menu title and no track info entry.
			if (this.playlist.isValidIndex(trackIndex)) {
				AudioItem item = this.playlist.getItem(trackIndex);

				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(
							6,
							info.position,
							0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				
				// The ringtone entry also needs hasTelephony().
				if (this.ringtoneEnabled && hasTelephony()) {
					menu.add(1,
							info.position,
							0,
							R.string.audio_context_menu_ringtone);
				}

				if (this.notificationSoundEnabled) {
					menu.add(
							2,
							info.position,
							0,
							R.string.audio_context_menu_notification_sound);
				}

				if (this.alarmSoundEnabled) {
					menu.add(
							3,
							info.position,
							0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (this.shareContextEnabled) {
					menu.add(4,
							info.position,
							0,
							R.string.audio_context_menu_share);
				}
				
			}
		}
	}

	/**
	 * Dialog ids: 0 comes from DialogFactory, 2 is the track info alert, and 3 is an indeterminate
	 * progress with TrackLoadCancelListener2 on cancel. Other ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
		case 2:
			AlertDialog trackInfoAlertDialog = null;

			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in trackInfoView because onPrepareDialog fills it in each time the dialog is
			// shown.
			trackInfoView = factory.inflate(R.layout.audio_track_info,
					null);

			trackInfoAlertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							android.R.string.ok,
							new PlayerDismissListener2(this))
					.setOnCancelListener(
							new PlayerCancelListener2(this))
					.create();
			dialog = trackInfoAlertDialog;
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TrackLoadCancelListener2(this));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the menu. The share provider gets a share intent built at this moment, and the
	 * share item is removed when shareMenuEnabled is false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean Callsuper = false;

		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.shareMenuEnabled) {
			MenuItem shareItem = (MenuItem) menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);

		// The refresh item is kept only when needRefreshAction is true. A pending progress request
		// is shown now that the item exists.
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);

			if (this.progressPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		Callsuper = true;

		return Callsuper ? super.onCreateOptionsMenu(menu) : true;
	}

	/**
	 * Cancels the info loader, drops the item and the service reference, and clears the background
	 * image's drawables so they are released with the activity.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = this.audioService;
		
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		
		this.trackInfoItem = null;
		
		this.audioService = null;
		
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long rowId) {
		// Row positions become playlist indices. A negative result is ignored, and super is called
		// in both cases.
		int rightPosition = position + this.listOffset;
		
		if (rightPosition >= 0) {
			playTrack(rightPosition);

			Analytics.trackEvent("Audio", "Play",
					"Audio29053");
		}

		super.onListItemClick(list, view, position, rowId);
	}

	/**
	 * Callsuper here means "handled": when true the method returns true without asking
	 * ActionBarHelper or super. The shuffle items leave it false, so they are passed on as well,
	 * and the repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean Callsuper = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent stopIntent = new Intent(
						this.audioService.getStopAction(), null, this,
						this.audioService.getClass());
				startService(stopIntent);
			}

			Callsuper = true;
			break;

		case R.id.refresh:
			// The list position is saved before expanding, so refreshList can restore it when the
			// expanded playlist arrives.
			this.saveListPosition();
			this.expandPlaylist();

			Analytics.trackEvent("Audio", "Refresh",
					"Audio29053");
			Analytics.logEvent("Audio", "Refresh",
					null);
			Callsuper = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			Callsuper = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				Callsuper = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				Callsuper = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				Callsuper = true;
			}
			break;

		// Shows the no_current_track toast in every case.
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
			}
			
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			Callsuper = true;
			break;
			
		default:
			break;
		}

		return Callsuper || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position whenever the screen leaves the foreground, and clears
	 * retainingConfig.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		this.saveListPosition();
		this.retainingConfig = false;
	}
	
	/**
	 * For dialog 2, each field shows its heading, rule and text only when non-empty, and an empty
	 * title shows track_has_no_title instead. Nothing is filled unless showingTrackInfo is true.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView titleText = (TextView) this.trackInfoView
							.findViewById(R.id.title_text);

					if (titleText != null) {
						if (this.trackInfoTitle != null
								&& this.trackInfoTitle.length() > 0) {
							titleText.setText(this.trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = this.trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = this.trackInfoView
							.findViewById(R.id.artist_line);
					TextView artistText = (TextView) this.trackInfoView
							.findViewById(R.id.artist_text);

					if (this.trackInfoArtist != null
							&& this.trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}

						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}

						if (artistText != null) {
							artistText.setText(this.trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View albumHeading = this.trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = this.trackInfoView
							.findViewById(R.id.album_line);
					TextView albumText = (TextView) this.trackInfoView
							.findViewById(R.id.album_text);

					if (this.trackInfoAlbum != null
							&& this.trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}

						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}

						if (albumText != null) {
							albumText.setText(this.trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View yearHeading = this.trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = this.trackInfoView
							.findViewById(R.id.year_line);
					TextView yearText = (TextView) this.trackInfoView
							.findViewById(R.id.year_text);

					if (this.trackInfoYear != null
							&& this.trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}

						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}

						if (yearText != null) {
							yearText.setText(this.trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View shoutcastHeading = this.trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = this.trackInfoView
							.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) this.trackInfoView
							.findViewById(R.id.shoutcast_text);

					if (this.trackInfoShoutcast != null
							&& this.trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}

						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}

						if (shoutcastText != null) {
							shoutcastText.setText(this.trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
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

					View descriptionHeading = this.trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = this.trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) this.trackInfoView
							.findViewById(R.id.description_text);

					if (this.trackInfoDescription != null
							&& this.trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}

						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}

						if (descriptionText != null) {
							descriptionText.setText(this.trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							/* Scroll to saved position */
							ScrollView descriptionScrollView = (ScrollView) this.trackInfoView
									.findViewById(R.id.scrollview);

							if (descriptionScrollView != null) {
								// Posted so the saved scroll is applied after the newly set
								// description has been laid out.
								AudioScrollRunnable scrollRunnable = new AudioScrollRunnable(
										this, descriptionScrollView);
								descriptionScrollView.post(scrollRunnable);
							}
						}
					} else {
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
		} else if (id == 3) {
			// Dialog 3 picks a loader by item type. Live streams use AssetFileTask, asset items
			// read the file from assets, and all others use AudioInfoLoader.
			AudioItem item = trackInfoItem;

			if (item != null) {
				trackInfoItem = item;

				if (item.getTrackType().isLiveStream()) {
					Audio29053StreamInfoCallback streamInfoListener = new Audio29053StreamInfoCallback(
							this, item);
					AssetFileTask streamLoader = new AssetFileTask(
							streamInfoListener);
					this.trackInfoTask = streamLoader;
					streamLoader.execute(item.getUri());
				} else {
					TrackInfoListener2 trackInfoListener = new TrackInfoListener2(
							this, item);

					if (item.isAsset()) {
						AssetTrackInfoLoader assetLoader = new AssetTrackInfoLoader(
								trackInfoListener);

						this.trackInfoTask = assetLoader;

						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;

							// The playlist folder is used as an asset path prefix when it is
							// non-empty. For example, "a.mp3" in folder "f" is opened as
							// "f/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}

							// A missing asset, or one openFd cannot open, ends up in the catch
							// below.
							assetLoader.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();

							this.trackInfoTask = null;

							trackInfoItem = null;

							if (this.uiHandler != null) {
								this.uiHandler.post(new TrackInfoFallback2(
										this, item));
							}
						}
					} else {
						AudioInfoLoader streamInfoLoader = new AudioInfoLoader(
								trackInfoListener);
						this.trackInfoTask = streamInfoLoader;
						streamInfoLoader.execute(item.getUri());
					}
				}
			} else {
				// Without an item, the error toast is posted and the event is logged.
				if (this.uiHandler != null) {
					this.uiHandler.post(new TrackInfoErrorToast22(this));
				}

				Analytics.logEvent("Audio",
						"Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
            DialogFactory.prepare(dialog);
		}
	}

	/**
	 * Checks the submenu items that match the stored modes; an unknown repeat mode checks
	 * repeat_mode_off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mode = menu.findItem(R.id.shuffle_mode);
		if (mode != null) {
			SubMenu subMenu = mode.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu
						.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		mode = menu.findItem(R.id.repeat_mode);
		if (mode != null) {
			SubMenu subMenu = mode.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();

				int id = 0;

				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
				}

				MenuItem checkedItem = subMenu.findItem(id);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only an expandable playlist is refreshed. An EXPANDED status expands again, a SAVED status
	 * loads the saved file up to one day old, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			
			PlaylistStatus status = Audio29053_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState (Bundle state) {
		super.onRestoreInstanceState(state);
		
		this.listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The saved scroll state is applied once and cleared, so a later resume keeps whatever
		// scroll the user has.
		if (this.listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(this.listState);
			this.listState = null;
		}

		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance () {
		this.retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Every key here is read back in onCreate or onRestoreInstanceState, so renaming one needs
	 * both sides changed. The description scroll is written only while the dialog is showing;
	 * otherwise the key is left out and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		
		if (this.trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		if (this.showingTrackInfo) {
			if (this.trackInfoView != null) {
				View descriptionScrollView = this.trackInfoView
						.findViewById(R.id.scrollview);
				if (descriptionScrollView != null) {
					this.trackInfoScrollY = descriptionScrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds to AudioService with a START intent unless a bind is done or pending, registers the
	 * three receivers, and then refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
		
		this.playerType = PodcastPreferences.getPlayerType(this);
		
		// Setting bindPending first stops a second bind before the connection reports back.
		if (!this.serviceBound && !this.bindPending) {
			this.bindPending = true;
			Intent startIntent = new Intent(
					"com.dalvitix.dev4.Igboaudiobible.audio.action.START",
					null, this, AudioService.class);
			startIntent
					.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE",
							0);
			this.bindService(startIntent, this.playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new Audio29053$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (this.setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.setRingtoneReceiver = new Audio29053$SetRingtoneReceiver(this);

			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, intentFilter);
			}
		}

		if (this.playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistManagerReceiver = new Audio29053$PlaylistManagerReceiver(this);

			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver,
						intentFilter);
			}
		}

		// Before the service connects, audioService is null, so this disables the seek bar.
		updateSeekBar();

		Analytics.start(this, "Audio");
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * loadTask. It then unbinds, unregisters the receivers, and drops trackTitle and seekBar so
	 * they are looked up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable) {
			if (!Audio29053_PlaylistManager.isSavingOrExpanding(this)) {
				this.savePlaylist();
			}
		}
		
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		// Also unbinds while the bind is only pending, since bindService was called in either
		// case.
		if (this.serviceBound || this.bindPending) {
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindPending = false;
		}
		
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		this.trackTitle = null;
		this.seekBar = null;
		
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		
		Analytics.stop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}


	/**
	 * Asks the manager to load the saved playlist file, passing maxAgeMillis as MAX_AGE_MILLISECS.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the
	 * receiver expand instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent(
				"com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.LOAD",
				null, this, Audio29053_PlaylistManager.class);
		loadIntent
				.putExtra(
						"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
						"Audio29053_playlist.json");
		loadIntent
				.putExtra(
						"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll position written by saveListPosition and handles a pending sync. A null
	 * listView does nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			
			if (this.getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(
						this, playlist,
						R.layout.audio_list_row_audio29053);
				this.setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) this
						.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				// With nothing stored yet, this selects row 0 at offset 0.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);

				ListView myListView = this.getListView();
				myListView.setSelectionFromTop(index, top);
			}

			// The flag is cleared only once a playlist and a service are both present, so the sync
			// waits until both exist.
			if (this.pendingPlaylistSync) {
				if (this.playlist != null) {
					if (this.audioService != null) {
						boolean playerHasPlaylist = this.playlist
								.isSamePlaylist(this.audioService.getPlaylist());

						if (this.audioService.isStopped()) {
							playTrack(0);
						} else if (this.audioService.isActive() && !playerHasPlaylist) {
							playTrack(0);
						}

						this.pendingPlaylistSync = false;
					}
				}
			}
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the one being shown. Null or empty text shows
	 * nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, updates the icon, stores the mode
	 * under REPEAT_MODE for getRepeatMode, and shows a toast when text is given.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences preferences = getSharedPreferences(
				"com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Follows the same flow as setRepeatMode, stored under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);

			// shuffle() runs on the local playlist only when the new mode is SHUFFLE.
			if (mode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist audioPlaylist = null;
		if (this.audioService != null) {
			audioPlaylist = this.audioService.getPlaylist();
		}

		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);

			// shuffle() runs on the service's playlist only when hasSameOrder with the local
			// playlist is false.
			if (mode == PlaylistMode.SHUFFLE) {
				boolean shareIsCurrent = false;

				if (this.playlist != null) {
					shareIsCurrent = audioPlaylist.hasSameOrder(this.playlist);
				}

				if (!shareIsCurrent) {
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences preferences = getSharedPreferences(
				"com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Builds "title (album, artist, year)", leaving out empty parts. Title "T" with year "Y" gives
	 * "T (Y)". Without a title the URL is used. A non-empty result is wrapped in the
	 * listening-to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			String title = item.getTitle();

			if (title != null && title.length() > 0) {
				nowPlayingText = title;

				String album = item.getAlbum();
				boolean albumAvailable = (album != null && album.length() > 0);
				String artist = item.getArtist();
				boolean artistAvailable = (artist != null && artist.length() > 0);
				String year = item.getYear();
				boolean yearAvailable = (year != null && year.length() > 0);

				if (albumAvailable || artistAvailable || yearAvailable) {
					nowPlayingText += " (";
					// With album "A", artist "R" and year "Y", the title "T" becomes "T (A, R,
					// Y)"; with only the artist it is "T (R)".
					if (albumAvailable) {
						nowPlayingText += album;
						if (artistAvailable) {
							nowPlayingText += (", " + artist);
						}
						if (yearAvailable) {
							nowPlayingText += (", " + year);
						}

					} else if (artistAvailable) {
						nowPlayingText += artist;
						if (yearAvailable) {
							nowPlayingText += (", " + year);
						}

					} else if (yearAvailable) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}

				// When hasShareableUri() is true, the URI is appended after a space.
				if (item.hasShareableUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			} else {
				// Without a title only the URI is used, and hasShareableUri is not checked.
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					nowPlayingText = item.getUri();
				}
			}
		}

		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	/**
	 * Looks the indicator up on each call and skips it when missing. Unknown modes show the
	 * repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unknown modes show the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Pause shows only when playing is true and the service holds this playlist; in every other
	 * case play shows. A service playing another playlist therefore still shows play here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		final boolean playerContextIsAudio = (playing && isPlayingPlaylist());

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (playerContextIsAudio) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (playerContextIsAudio) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/* Whether the given audio has a copy in the offline cache */
	final boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty, and a file exists at
		// the path the service gives for it.
		return this.audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Marks index as current. Then, with a bound service, it hands over the playlist, turns off
	 * resume and sends the play action with TRACK_INDEX. The item comes from the list adapter, so
	 * index has to be a valid adapter position.
	 */
	private void playTrack(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		AudioItem selectedItem = (AudioItem) (this.getListAdapter()
				.getItem(index));

		if (selectedItem != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.setPlayerType(0);
				this.audioService.setResumePending(false);
				Intent playStreamIntent = new Intent(this.audioService.getPlayAction(), null,
						this, this.audioService.getClass());
				playStreamIntent.putExtra(
						"com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", index);
				startService(playStreamIntent);
				// Clearing trackTitle makes updateSeekBar take the new title from the service.
				this.trackTitle = null;

				// When not yet bound, this binds with the play intent; otherwise the seek bar is
				// refreshed now.
				if (!this.serviceBound) {
					this.bindPending = true;
					this.bindService(playStreamIntent, this.playerConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Records the text in statusText first, so it is saved even when the view is missing.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		
		if (this.trackTitle == null) {
			this.trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitle != null) {
			this.trackTitle.setText(text);
		}
	}

	/**
	 * Looks the view up lazily; the text is dropped when no such view exists.
	 */
	void setTimeCurrent(String timeText) {
		if (this.timeCurrent == null) {
			this.timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		
		if (this.timeCurrent != null) {
			this.timeCurrent.setText(timeText);
		}
	}
	
	private void setTimeTotal(String totalTime) {
		if (this.timeTotal == null) {
			this.timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (this.timeTotal != null) {
			this.timeTotal.setText(totalTime);
		}
	}
	
	/**
	 * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and for ringtones telephony is present. Each failure shows a
	 * toast. On success it starts SetRingtoneService with the item, folder and type, and
	 * SetRingtoneReceiver listens for that service's broadcasts.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		// An unknown type throws here, before any check runs.
		String typeText = getRingtoneTypeName(ringtoneType);

		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());

		if (externalStorageAvailable) {
			if (this.playlist != null) {
				AudioItem selectedItem = null;

				if (this.playlist.isValidIndex(index)) {
					selectedItem = this.playlist.getItem(index);
				}

				if (selectedItem != null) {
					// Live streams are refused with a toast naming the
					// sound type.
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, typeText),
								Toast.LENGTH_LONG).show();
					} else {
						boolean okToSet = true;

						if (!hasTelephony()) {
							if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(
										this,
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG).show();
								okToSet = false;
							}
						}

						if (okToSet) {
							Intent setIntent = new Intent(this,
									SetRingtoneService.class);
							setIntent
									.putExtra(
											"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM",
											selectedItem);
							setIntent
									.putExtra(
											"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER",
											this.playlist.getFolder());
							setIntent
									.putExtra(
											"com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE",
											ringtoneType);
							this.startService(setIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, typeText),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reports telephony when the phone type is anything but PHONE_TYPE_NONE, and also when no
	 * TelephonyManager is returned.
	 */
	private boolean hasTelephony() {
		boolean telephony = false;

		/* Check telephony availability */
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			telephony = true;
		}

		return telephony;
	}

	/**
	 * Publishes a playlist with this id and the current modes, built without setTracks, as the
	 * manager's current playlist. It then asks the manager to fill it from the four resource
	 * arrays and save it to the playlist file. The result arrives as PLAYLIST_EXPANDED, which
	 * PlaylistManagerReceiver applies, and the refresh progress shows meanwhile.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio29053_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setId("Audio29053/playlist_269580_214224_29053")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName()).build();

		if (playlist != null) {
			Audio29053_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent
					.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio29053_track_files);
			expandIntent
					.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio29053_track_titles);
			expandIntent
					.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio29053_track_descriptions);
			expandIntent
					.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio29053_track_types);
			expandIntent
					.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
							"Audio29053_playlist.json");
			expandIntent
					.putExtra(
							"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);

			showRefreshProgress();
		} else {
			// If the builder returns null, a toast is shown and the list is refreshed with the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * Names used in the ringtone toasts; any other type throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtone = "";
		
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtone = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtone = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				ringtone = getString(R.string.alarm_sound);
				break;
				
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return ringtone;
	}
	
	/**
	 * Reads REPEAT_MODE, defaulting to OFF. Enum.valueOf throws on an unknown stored name rather
	 * than returning null, so the playlist and service fallbacks run only when no preferences
	 * object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences preferences = getSharedPreferences(
				"com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * True only when both service and playlist exist and isSamePlaylist accepts the service's
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return (this.audioService != null)
				&& (this.playlist != null)
				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Works like getRepeatMode, using PLAYLIST_MODE with a default of SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences preferences = getSharedPreferences(
				"com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);

		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top offset, which refreshList later passes to
	 * setSelectionFromTop. With the fifth row scrolled 20 px off the top, listIndex is 4 and
	 * listTop is -20.
	 */
	private void saveListPosition() {
		int index = this.getListView().getFirstVisiblePosition();
		View view = this.getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (this.playlist != null) {
					// The player state is stored by enum name together with the current index.
					editor.putString("playerState", this.playlist.getPlaybackState()
							.name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Prefers a prepared service: its now-playing text unless empty or no_track, followed by a
	 * shareable URI. Otherwise it uses the playlist's current item. An empty result falls back to
	 * listening_to with the action bar title.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";

		if (this.audioService != null && this.audioService.isPrepared()) {
			String currentTrackText = this.audioService.getNowPlayingText();
			if (currentTrackText != null && currentTrackText.length() > 0
					&& !currentTrackText.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, currentTrackText);
			}
			AudioItem currentTrackItem = this.audioService.getCurrentItem();

			if (currentTrackItem != null && currentTrackItem.hasShareableUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}

				nowPlayingText += currentTrackItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			nowPlayingText = getNowPlayingText(this.playlist.getCurrentItem());
		}

		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return shareIntent;
	}

	/**
	 * Until the menu item exists, the request is kept in progressPending for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	/**
	 * Clears the progress view and any pending request.
	 */
	final void hideRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}

		this.progressPending = false;
	}
	
	/**
	 * Finds the seek bar again and enables it only when the service holds this playlist. With a
	 * prepared track it sets the maximum to the duration and updates progress and times, showing
	 * 0:00 for a -1 position or duration. It schedules positionUpdater one second ahead while
	 * playing. The change listener is attached again on each call, and the buttons follow
	 * isPlaying.
	 */
	final void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && this.isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());

					// The service's title is taken only when trackTitle is null, as after
					// playTrack or onStop.
					if (this.trackTitle == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}

					int value = this.audioService.getPosition();

					if (value != -1) {
						this.seekBar.setProgress(value);
						setTimeCurrent(TimeFormatter.format(value));
					} else {
						this.seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int duration = this.audioService.getDuration();

					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}

					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				
				this.seekBar
						.setOnSeekBarChangeListener(new AudioSeekBarListener(
								this));
				
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes this.playlist through the manager's static setter before starting the SAVE action,
	 * since the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.dalvitix.dev4.Igboaudiobible.Audio29053.PlaylistManager.action.SAVE",
				null, this, Audio29053_PlaylistManager.class);
		saveIntent
				.putExtra(
						"com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
						"Audio29053_playlist.json");
		Audio29053_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(saveIntent);
	}
	/* Members the helper classes call (track info, service connections). */

	void dismissProgressIndicator() {
		// Clears trackInfoItem.
		trackInfoItem = null;
	}

	void populateTrackInfo() {
		// Resets the saved description scroll to the top.
		trackInfoScrollY = 0;
	}

	void refreshTrackInfoDisplay() {
		// Forgets the running info loader.
		trackInfoTask = null;
	}

	void restorePendingState() {
		// Starts track 0 through playTrack.
		playTrack(0);
	}

	void restoreTrackInfo() {
		// Clears pendingPlaylistSync.
		pendingPlaylistSync = false;
	}

	void onPlaybackConnected() {
		// Redraws the shuffle and repeat icons from the stored modes.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	void clearCacheState() {
		// Clears loadingTask.
		loadingTask = null;
	}
}
