/*
 * Activity that lists audio tracks and drives their playback through a bound AudioService. The
 * playlist comes either from resource arrays or from a JSON file handled by
 * Audio29056_PlaylistManager. Buttons, list clicks and context menu items become intents for
 * AudioService, AudioCacheService, SetRingtoneService or the manager. Results return through three
 * receivers registered in onStart and removed in onStop, which use the package-private fields and
 * the static helpers at the end of the class. Shuffle and repeat modes are kept in shared
 * preferences and pushed onto both the activity's and the service's playlist. Track info is
 * fetched by background loaders behind two dialogs whose state survives recreation through the
 * saved-instance bundle.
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

public class Audio29056 extends SherlockListActivity implements View.OnClickListener
{
  /* ------------------------------------------------------------ */
  /* --------------------------- Fields ------------------------- */
  /* ------------------------------------------------------------ */
  private static final int DIALOG_ERROR = 0;
  /**
   * Dialog ids for showDialog. DIALOG_GET_TRACK_INFO is a progress dialog whose preparation starts
   * the metadata loader. DIALOG_TRACK_INFO then shows the fetched fields.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GET_TRACK_INFO = 3;

  /**
   * Context menu group ids. onContextItemSelected switches on the same numbers as literals, and
   * onCreateContextMenu adds only these five groups.
   */
  private static final int MENU_GROUP_RINGTONE = 1;
  private static final int MENU_GROUP_NOTIFICATION = 2;
  private static final int MENU_GROUP_ALARM = 3;
  private static final int MENU_GROUP_SHARE = 4;
  private static final int MENU_GROUP_TRACK_INFO = 6;

  /**
   * Share history file handed to the ShareActionProvider in onCreateOptionsMenu.
   */
  private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
  /**
   * JSON file name sent to the playlist manager on every load, expand and save request.
   */
  private static final String Playlist_Jsonable = "Audio29056_playlist.json";
  /**
   * Shared-preferences file holding the shuffle and repeat modes as enum names. List position keys
   * go to getPreferences instead.
   */
  private static final String APP_AUDIO_PREFERENCES = "com.dalvitix.dev4.Igboaudiobible.AudioActivity";
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  /**
   * Keys in the activity's own preferences, written by saveListPosition; refreshListAdapter reads
   * back the two list keys.
   */
  private static final String PREF_LIST_INDEX = "listIndex";
  private static final String PREF_LIST_TOP = "listTop";
  private static final String PREF_PLAYLIST_STATUS = "playerState";
  private static final String PREF_CURRENT_TRACK = "currentTrack";

  /**
   * Saved-instance bundle keys, written in onSaveInstanceState and read in onCreate, or in
   * onRestoreInstanceState for the list state.
   */
  private static final String STATE_LIST_STATE = "listState";
  private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String STATE_STATUS_TEXT = "StatusText";
  private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * -1 means not yet resolved; onCreate fills it from ActionBarHelper only in that case.
   */
  int themeId = -1;
  /**
   * Added to every list position before it is used as a playlist index.
   */
  private int listOffset;
  private ImageView backgroundImage;

  /**
   * Read from PodcastPreferences on each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Playlist shown in the list. It may be null until the manager delivers one, and the manager
   * receiver replaces it.
   */
  Playlist playlist;
  CacheStore playlistManagerResult;
  /**
   * True when Playlist.isExpandable says the resource arrays need expansion. Enables the reload in
   * onRestart and the save in onStop.
   */
  private boolean playlistExpandable;
  /**
   * One-shot request for refreshListAdapter to start track 0. onCreate clears it, and
   * refreshListAdapter clears it after checking.
   */
  boolean playlistNeedsSync;
  /**
   * Last text given to setTrackTitle. It is saved across recreation, and the receiver compares it
   * with no_track.
   */
  String statusText;

  /**
   * serviceBinding marks a bindService call that has been issued. Together with serviceBound it
   * prevents a second bind in onStart and decides the unbind in onStop.
   */
  boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * Set through the playback connection. It is null before binding and after onDestroy, so uses
   * check it first.
   */
  AudioService audioService;
  private ServiceConnection playbackConnection;
  private Audio29056$AudioServiceReceiver audioServiceReceiver;
  private Audio29056$SetRingtoneReceiver ringtoneSetReceiver;
  private Audio29056$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Looked up again by refreshSeekBar on every call and cleared in onStop; the receivers read it
   * directly.
   */
  SeekBar seekBar;
  private TextView trackTitleView;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * One reused toast, so a quick series of mode changes replaces the shown text instead of queuing
   * several toasts.
   */
  private Toast toast = null;

  /**
   * Ringtone, notification and alarm entries start disabled, so by default the context menu offers
   * only track info and share.
   */
  private boolean ringtoneMenuEnabled = false;
  private boolean notificationMenuEnabled = false;
  private boolean alarmMenuEnabled = false;
  private boolean shareMenuEnabled = true;
  private boolean shareActionEnabled = true;
  /**
   * Pending request to show the refresh spinner once refreshMenuItem exists; see
   * showProgressAction and onCreateOptionsMenu.
   */
  private boolean progressShowing;
  /**
   * Whether the options menu keeps the refresh item; onCreate sets it from playlistExpandable.
   */
  private boolean needRefreshAction;
  private MenuItem refreshMenuItem;

  /**
   * Display rotation captured in onCreate; it stays -1 when no display is returned.
   */
  private int displayRotation = -1;
  /**
   * List scroll state held from onRestoreInstanceState until onResume, after the adapter has been
   * set in onCreate.
   */
  private Parcelable listState;
  /**
   * Set in onRetainNonConfigurationInstance and cleared again in onPause.
   */
  private boolean configChanging;

  /**
   * Inflated once in onCreateDialog. onPrepareDialog fills it, and onSaveInstanceState reads its
   * scroll offset.
   */
  private View trackInfoView;
  boolean showingTrackInfo;
  /**
   * Track metadata shown by DIALOG_TRACK_INFO. A null or empty value hides that field's heading,
   * line and text.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched. It must be set before DIALOG_GET_TRACK_INFO is shown,
   * because onPrepareDialog reads it.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Loader started by onPrepareDialog, cancelled in onDestroy.
   */
  TrackInfoTask3 trackInfoLoader;
  /**
   * Cancelled and cleared in onStop.
   */
  private TrackInfoTask trackInfoTask;
  /**
   * Created with the thread that constructs the activity, so posted runnables run on the UI
   * thread.
   */
  private final Handler uiHandler = new Handler();

  /**
   * Cache service state. When audioCacheService is bound, it is called directly; otherwise intents
   * start AudioCacheService.
   */
  boolean cacheServiceBound;
  boolean cacheServiceBinding = false;
  private ServiceConnection cacheConnection;
  AudioCacheService audioCacheService;

  /**
   * Timer driven by ProgressCallback2. The static helpers start it while playback is paused and
   * stop it otherwise.
   */
  ProgressTimer progressUpdater;
  /**
   * Posted on the seek bar with a one-second delay by refreshSeekBar while the service is playing.
   */
  Runnable progressRunnable;
  /**
   * Blink state of the current time view, flipped by ProgressCallback2 while paused.
   */
  boolean blinkVisible;

  /* ------------------------------------------------------------ */
  /* ------------------------ Initializers ---------------------- */
  /* ------------------------------------------------------------ */
  {
    // Instance initializers run before the constructor body, so the connections and the timer
    // exist before onCreate; each callback holds this activity.
    playbackConnection = new AudioServiceConnection5(this);

    cacheConnection = new CacheServiceConnection6(this);

    progressUpdater = new ProgressTimer(new ProgressCallback2(this));

    progressRunnable = new SeekBarUpdater2(this);

  }

  /**
   * Shared by all instances; onCreate asks it whether the list screen uses home-as-up.
   */
  private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

  private static boolean defaultEnabled = true;

  /* ------------------------------------------------------------ */
  /* -------------------------- Overrides ----------------------- */
  /* ------------------------------------------------------------ */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The activity starts no activities for result, so every result goes to the superclass.
    switch (requestCode)
    {
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onBackPressed()
  {
    // The tracker is notified before the superclass, which may finish the activity.
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      switch (view.getId())
      {
        case R.id.play:
        {
          // Play hands the activity's playlist to the service first, so the service switches to
          // this list even if it held another. The track index falls back to 0 without a playlist.
          if (audioService != null)
          {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX",
                    playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE",
                    0);
            startService(intent);
            Analytics.trackEvent("Audio", "Play", "Audio29056");
          }
          break;
        }
        case R.id.pause:
        {
          if (audioService != null)
          {
            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                    audioService.getClass());
            startService(intent);
          }
          break;
        }
        case R.id.stop:
        {
          if (audioService != null)
          {
            Intent intent = new Intent(audioService.getStopAction(), null, this,
                    audioService.getClass());
            startService(intent);
          }
          break;
        }
        case R.id.prev:
        {
          // When the service holds this list, the service moves the track. Otherwise only the
          // local cursor moves and the rows are redrawn, without starting playback.
          if (isPlayingCurrentPlaylist())
          {
            Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                    audioService.getClass());
            startService(intent);
          } else if (playlist != null)
          {
            playlist.moveToPrevious();
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          } else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
          }
          break;
        }
        case R.id.next:
        {
          if (isPlayingCurrentPlaylist())
          {
            Intent intent = new Intent(audioService.getNextAction(), null, this,
                    audioService.getClass());
            startService(intent);
          } else if (playlist != null)
          {
            // Same as previous, with the move marked as MANUAL for the playlist.
            playlist.moveToNext(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          } else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
          }
          break;
        }

        case R.id.indicator_shuffle_box:
        {
          // Toggles between the two modes; any mode other than SEQUENTIAL counts as on and turns
          // shuffle off.
          if (getShuffleMode() == PlaylistMode.SEQUENTIAL)
          {
            setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
          } else
          {
            setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
          }

          break;
        }
        case R.id.indicator_repeat_box:
        {
          RepeatMode repeatMode = getRepeatMode();
          // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
          switch (repeatMode)
          {
            case OFF:
            {
              setRepeatMode(RepeatMode.ONE_TRACK,
                      getString(R.string.repeating_current_song));
              break;
            }
            case ONE_TRACK:
            {
              setRepeatMode(RepeatMode.ALL_TRACKS,
                      getString(R.string.repeating_all_songs));
              break;
            }
            case ALL_TRACKS:
            {
              setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
            }
          }
          break;
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;
    // The item id is the raw adapter position from onCreateContextMenu, and listOffset turns it
    // into a playlist index. An id of -1 goes straight to the superclass.
    int pos = item.getItemId();
    if (pos != -1)
    {
      pos += listOffset;

      // Group numbers match the MENU_GROUP constants: 1 ringtone, 2 notification, 3 alarm, 4
      // share, 6 track info. A group whose flag is off still counts as handled.
      switch (item.getGroupId())
      {
        case 1:
          if (ringtoneMenuEnabled)
            setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
          handled = true;
          break;
        case 2:
          if (notificationMenuEnabled)
            setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
          handled = true;
          break;
        case 3:
          if (alarmMenuEnabled)
            setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
          handled = true;
          break;
        case 4:
          if (shareMenuEnabled)
          {
            Intent shareIntent = null;
            if (playlist != null)
            {
              AudioItem audioItem = playlist.getItem(pos);
              if (audioItem != null)
              {
                // An empty result, for example for an item with neither title nor URI, falls back
                // to the listening_to text with the app title.
                String text = buildListeningText(audioItem);
                if (text.length() == 0)
                {
                  String appName = ActionBarHelper.getTitle(this, themeId);
                  text = getString(R.string.listening_to, appName);
                }

                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

              } else
              {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
              }

            } else
            {
              Toast.makeText(this, R.string.error_no_playlist,
                      Toast.LENGTH_LONG).show();
            }

            if (shareIntent != null)
              startActivity(shareIntent);
          }
          handled = true;
          break;
        // Only stores the item and opens the progress dialog; onPrepareDialog picks the loader and
        // starts it.
        case 6:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null)
            {
              audioItem.getTrackType().isLiveStream();
              pendingTrackInfoItem = audioItem;
              showDialog(DIALOG_GET_TRACK_INFO);
            }
          }
          handled = true;
          break;
        // Downloads a non-stream downloadable item. It calls the bound cache service directly, or
        // else starts AudioCacheService with a DOWNLOAD intent whose AUTOPLAY extra is true.
        case 11:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null && audioItem.isDownloadable() && (!audioItem.getTrackType().isLiveStream()))
            {
              if (audioCacheService != null)
              {
                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
              } else
              {
                Intent intent = new Intent(
                        "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                        audioItem.getUri());
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                startService(intent);
              }
              Analytics.trackEvent("Audio", "Play", "Audio29056");
            }
          }
          handled = true;
          break;
        // Same download path as group 11, but with AUTOPLAY false and no analytics event.
        case 12:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null && audioItem.isDownloadable() && (!audioItem.getTrackType().isLiveStream()))
            {
              if (audioCacheService != null)
              {
                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
              } else
              {
                Intent intent = new Intent(
                        "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                        audioItem.getUri());
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        // Cancelling needs the bound cache service; without it nothing happens.
        case 13:
          if (playlist != null && audioCacheService != null)
          {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null)
            {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          handled = true;
          break;
        // Groups 14 and 15 both play the item at pos.
        case 14:
          playTrack(pos);
          Analytics.trackEvent("Audio", "Play", "Audio29056");
          handled = true;
          break;
        case 15:
          playTrack(pos);
          Analytics.trackEvent("Audio", "Play", "Audio29056");
          handled = true;
          break;
        // Pause acts only when the item is the current track of the playlist the service holds;
        // otherwise nothing is sent.
        case 16:
          if (audioService != null && playlist != null)
          {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
            {
              audioService.setPlayerType(0);
              audioService.setResumePending(false);
              Intent intent = new Intent(audioService.getPauseAction(), null, this,
                      audioService.getClass());
              startService(intent);
            }
          }
          handled = true;
          break;
        // Stop uses the same current-track check as pause.
        case 17:
          if (audioService != null && playlist != null)
          {
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
            {
              audioService.setPlayerType(0);
              audioService.setResumePending(false);
              Intent intent = new Intent(audioService.getStopAction(), null, this,
                      audioService.getClass());
              startService(intent);
            }
          }
          handled = true;
          break;
        // Rewinds to zero. The service seeks only when the item is current in its playlist, and
        // the cache's stored progress is reset in either case when the cache service is bound.
        // Rows redraw only if one of these happened.
        case 18:
          if (audioService != null && playlist != null)
          {
            boolean changed = false;
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
            {
              audioService.setPlayerType(0);
              audioService.setResumePending(false);
              audioService.seekTo(0);
              if (audioCacheService != null)
                audioCacheService.setProgress(playlist.getItemUri(pos), 0);
              changed = true;
            } else if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getItemUri(pos), 0);
              changed = true;
            }
            if (changed)
            {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
          }
          handled = true;
          break;
        // Delete goes through the bound cache service, or else through a DELETE intent to
        // AudioCacheService.
        case 19:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null)
            {
              if (audioCacheService != null)
              {
                audioCacheService.deleteAudio(audioItem.getUri());
              } else
              {
                Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
                        null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                        audioItem.getUri());
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        // An unknown group returns the superclass result at once, skipping the handled flag.
        default:
          return super.onContextItemSelected(item);
      }
    } else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // Inflates the controls stub. If inflation yields no view, the stub is hidden and the controls
    // are missing.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated layout keeps its own root id.
      stub.setInflatedId(-1);
      View inflatedView = stub.inflate();

      if (inflatedView == null)
      {
        stub.setVisibility(View.GONE);
      } else
      {
        TextView trackTitleView = (TextView) inflatedView
                .findViewById(R.id.track_title);
        if (trackTitleView != null)
          try
          {
            trackTitleView
                    .setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException ex)
          {
          }
      }
    }

    // Buttons are cached in fields; updatePlayPauseButtons looks them up again if they are still
    // null.
    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);

    }
    if (playButton != null)
      playButton.setOnClickListener(this);

    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);

    }
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);

    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }

    View shuffleSwitcher = findViewById(R.id.indicator_shuffle_box);
    if (shuffleSwitcher != null)
    {
      shuffleSwitcher.setOnClickListener(this);
    }

    View repeatSwitcher = findViewById(R.id.indicator_repeat_box);
    if (repeatSwitcher != null)
    {
      repeatSwitcher.setOnClickListener(this);
    }

    Analytics.init(this);

    // A themeId already set, not -1, is kept.
    if (themeId == -1)
    {
      themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, false, homeAsUpPolicy
              .shouldUseHomeAsUp(this, "list"));

      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null)
    {
      ImageLoader.loadImage(backgroundImage, getResources(),
              R.drawable.audio29056_background_image);
    }

    boolean isGettingTrackInfo = false;
    // A pending item or an open info dialog means track info is being restored. That sets the
    // cache age of the load below to 0.
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
      pendingTrackInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
      isGettingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState
              .getString(STATE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState
              .getString(STATE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y,
              0);
      statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
      // A restored title is shown at once, before any service broadcast arrives.
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }
      progressShowing = savedInstanceState
              .getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState
              .getBoolean(STATE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState
              .getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
    }
    // Cleared on every creation, so the refreshListAdapter calls made here start no track.
    playlistNeedsSync = false;

    // A new load or build starts only when the manager is not already loading or expanding.
    // Otherwise the activity waits for the manager's broadcasts.
    if (!Audio29056_PlaylistManager.isLoadingOrExpanding(Audio29056.this))
    {
      // Chooses between a stored, expandable playlist handled by the manager and one built right
      // away from the resource arrays.
      boolean ready = Playlist.isExpandable(this,
              R.array.Audio29056_track_types, R.array.Audio29056_track_files);
      playlistExpandable = ready;
      if (ready)
      {
        // The refresh menu action is offered only for an expandable playlist.
        needRefreshAction = true;
        // a one-day cache limit unless track info is being restored
        startPlaylistLoad(!showingTrackInfo && !isGettingTrackInfo ? 86400000L
                : 0L);
      } else
      {
        // Built synchronously with the preference modes and shown at once, without a manager round
        // trip.
        playlist = new PlaylistBuilder(this)
                .setId("Audio29056/playlist_269580_214224_29056")
                .setTracks(this, R.array.Audio29056_track_files,
                        R.array.Audio29056_track_titles,
                        R.array.Audio29056_track_descriptions,
                        R.array.Audio29056_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        refreshListAdapter(listView);
      }

    } else
    {
      // While the manager is busy, only a fresh start recomputes the flags; a restored bundle
      // already carries them.
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist
                .isExpandable(this, R.array.Audio29056_track_types,
                        R.array.Audio29056_track_files);
        needRefreshAction = playlistExpandable;
      }
      // Re-shows the spinner for an expansion that is already running when the activity is
      // recreated.
      if (Audio29056_PlaylistManager.isExpanding(this))
        showProgressAction();
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);

    ThemeApplier.apply(this);

    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
            .getDefaultDisplay();
    if (display != null)
      displayRotation = display.getRotation();

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The cast is unchecked; the only view registered for this menu is the list view.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int pos = info.position + listOffset;

    if (playlist != null)
    {
      if (playlist.isValidIndex(pos))
      {
        AudioItem audioItem = playlist.getItem(pos);
        // A null item still gets the other entries under a generic header, but no track info
        // entry.
        if (audioItem != null)
        {
          menu.setHeaderTitle(audioItem.getTitle());
          // Each entry's id is the raw adapter position; onContextItemSelected adds listOffset
          // again.
          menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
                  R.string.audio_context_menu_track_info);
        } else
        {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs isPhoneIdle, which is false only when a TelephonyManager
        // reports PHONE_TYPE_NONE.
        if (ringtoneMenuEnabled && isPhoneIdle())
          menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                  R.string.audio_context_menu_ringtone);
        if (notificationMenuEnabled)
          menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
        if (alarmMenuEnabled)
          menu.add(MENU_GROUP_ALARM, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
        if (shareMenuEnabled)
          menu.add(MENU_GROUP_SHARE, info.position, 0,
                  R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
      case DIALOG_ERROR:
      {
        dialog = DialogFactory.create(this);
        break;
      }

      case DIALOG_TRACK_INFO:
      {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Stored in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the same
        // view.
        trackInfoView = inflater
                .inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
                        new Audio29056TrackInfoOkListener(this))
                .setOnCancelListener(
                        new Audio29056TrackInfoCancelListener(this)).create();
        break;
      }

      case DIALOG_GET_TRACK_INFO:
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);

        // The cancel listener lets the user abandon a metadata fetch.
        progressDialog.setOnCancelListener(new Audio29056TrackInfoProgressCancelListener(this));
        dialog = progressDialog;
        break;
      }

      default:
      {
        dialog = super.onCreateDialog(id);
      }
    }
    return dialog;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareActionEnabled)
    {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null)
      {
        // The share intent is computed now, so it reflects the track known when the menu is
        // created.
        ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
                .getActionProvider();
        shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
        Intent shareIntent = createShareIntent();
        shareProvider.setShareIntent(shareIntent);
      }
    } else
    {
      menu.removeItem(R.id.share);
    }

    ActionBarHelper.inflateCommonMenu(inflater, menu);

    // The refresh item stays only when needRefreshAction is set. A progress request made before
    // the menu existed is applied now.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressShowing)
        showProgressAction();
    } else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();

    // The service was already unbound in onStop, so only references are dropped here.
    AudioService service = audioService;

    // Cancels the running metadata loader so it does not report into a destroyed activity.
    if (trackInfoLoader != null)
    {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }

    pendingTrackInfoItem = null;
    audioService = null;

    // The background drawables are detached from the view before the field is cleared.
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // The position is shifted by listOffset; a negative result is ignored.
    int pos = listOffset + position;
    if (pos >= 0)
    {
      playTrack(pos);
      Analytics.trackEvent("Audio", "Play", "Audio29056");
    }

    super.onListItemClick(l, v, position, id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    int itemId = item.getItemId();
    switch (itemId)
    {
      case R.id.stop:
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      }
      case R.id.refresh:
      {
        // Saves the scroll position before expansion replaces the list, so refreshListAdapter can
        // restore it.
        saveListPosition();
        expandPlaylist();
        Analytics.trackEvent("Audio", "Refresh", "Audio29056");
        Analytics.logEvent("Audio", "Refresh", null);
        handled = true;
        break;
      }
      case R.id.share:
      {
        Intent shareIntent = createShareIntent();
        startActivity(shareIntent);
        handled = true;
        break;
      }
      // The shuffle items leave handled false, so ActionBarHelper and the superclass still receive
      // them.
      case R.id.shuffle_mode_on:
      {
        setShuffleMode(PlaylistMode.SHUFFLE, null);
        break;
      }
      case R.id.shuffle_mode_off:
      {
        setShuffleMode(PlaylistMode.SEQUENTIAL, null);
        break;
      }
      // Repeat items act only with a playlist; without one the item falls through to the helpers.
      case R.id.repeat_mode_off:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      }
      case R.id.repeat_mode_single:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      }
      case R.id.repeat_mode_all:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      }
      // Shows no_current_track and reports the item as handled.
      case R.id.goto_current_track:
      {
        if (playlist != null)
        {
          AudioService service = this.audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }
      default:
      {
        break;
      }
    }

    // Unhandled items go first to ActionBarHelper, then to the superclass.
    if (!handled)
    {
      handled = ActionBarHelper.handleMenuItem(this, item);
      if (!handled)
      {
        handled = super.onOptionsItemSelected(item);
      }
    }

    return handled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();

    // The list position is saved on every pause, so the next refreshListAdapter can restore it.
    saveListPosition();
    configChanging = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO)
    {
      // Fields fill only when showingTrackInfo is set and the view exists. Each metadata group
      // shows its heading, line and text for a non-empty value, and hides all three otherwise.
      if (showingTrackInfo && trackInfoView != null)
      {
        TextView titleTextView = (TextView) trackInfoView
                .findViewById(R.id.title_text);
        if (titleTextView != null)
        {
          // A missing or empty title shows track_has_no_title instead of hiding the row.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
            titleTextView.setText(trackInfoTitle);
          else
            titleTextView.setText(getString(R.string.track_has_no_title));
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) trackInfoView
                .findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistTextView != null)
          {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistTextView != null)
            artistTextView.setVisibility(View.GONE);
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView) trackInfoView
                .findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumTextView != null)
          {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumTextView != null)
            albumTextView.setVisibility(View.GONE);
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView) trackInfoView
                .findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearTextView != null)
          {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearTextView != null)
            yearTextView.setVisibility(View.GONE);
        }

        View shoutcastHeading = trackInfoView
                .findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView) trackInfoView
                .findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastTextView != null)
          {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastTextView != null)
            shoutcastTextView.setVisibility(View.GONE);
        }

        View descriptionHeading = trackInfoView
                .findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView
                .findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView) trackInfoView
                .findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionTextView != null)
          {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView) trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null)
            {
              // View.post queues the runnable to run after the current layout pass, rather than
              // inside onPrepareDialog.
              scrollView.post(new Audio29056TrackInfoScrollRunnable(this,
                      scrollView));
            }
          }
        } else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionTextView != null)
            descriptionTextView.setVisibility(View.GONE);
        }
      }
    } else if (id == DIALOG_GET_TRACK_INFO)
    {

      // The loader starts each time the progress dialog is prepared. The listener gets the result
      // for this item.
      AudioItem audioItem = pendingTrackInfoItem;
      if (audioItem != null)
      {
        // Streams are read through AssetFileTask with the URI. Files use an asset descriptor when
        // bundled, and AudioInfoLoader otherwise.
        if (audioItem.getTrackType().isLiveStream())
        {
          pendingTrackInfoItem = audioItem;
          StreamTrackInfoListener listener = new StreamTrackInfoListener(this,
                  audioItem);
          AssetFileTask task = new AssetFileTask(listener);
          trackInfoLoader = task;
          task.execute(audioItem.getUri());
        } else
        {
          pendingTrackInfoItem = audioItem;
          FileTrackInfoListener listener = new FileTrackInfoListener(this,
                  audioItem);

          if (audioItem.isAsset())
          {
            AssetTrackInfoLoader loader = new AssetTrackInfoLoader(listener);
            trackInfoLoader = loader;
            try
            {
              String path = audioItem.getUri();
              // Assets sit under the playlist folder when one is set; for example, folder "a" and
              // URI "b.mp3" give "a/b.mp3".
              String folder = playlist != null ? playlist.getFolder() : null;
              if (folder != null && (!"".equals(folder)))
                path = folder + "/" + path;
              // openFd throws when the asset is missing or stored compressed, which leads to the
              // catch below.
              loader.execute(getAssets().openFd(path));
            } catch (IOException ex)
            {
              ex.printStackTrace();
              trackInfoLoader = null;
              pendingTrackInfoItem = null;
              if (uiHandler != null)
              {
                uiHandler.post(new TrackInfoOpenErrorRunnable(this,
                        audioItem));
              }
            }
          } else
          {
            AudioInfoLoader loader = new AudioInfoLoader(listener);
            trackInfoLoader = loader;
            loader.execute(audioItem.getUri());
          }
        }
      } else
      {
        // With no pending item, an error is posted and logged instead of starting a loader.
        if (uiHandler != null)
          uiHandler.post(new TrackInfoMissingRunnable(this));
        Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
      }
    } else if (id == DIALOG_ERROR)
    {
      DialogFactory.prepare(dialog);
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Checks the submenu item that matches the stored shuffle mode. The modes are read from
    // preferences, so the check survives recreation.
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null)
    {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null)
      {
        PlaylistMode mode = getShuffleMode();
        int menuId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                : R.id.shuffle_mode_on;
        item = submenu.findItem(menuId);
        if (item != null)
          item.setChecked(true);
      }
    }

    item = menu.findItem(R.id.repeat_mode);
    if (item != null)
    {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null)
      {
        int menuId;
        RepeatMode mode = getRepeatMode();
        switch (mode)
        {
          // OFF and any other mode check repeat_mode_off.
          case OFF:
          default:
          {
            menuId = R.id.repeat_mode_off;
            break;
          }
          case ONE_TRACK:
          {
            menuId = R.id.repeat_mode_single;
            break;
          }
          case ALL_TRACKS:
          {
            menuId = R.id.repeat_mode_all;
            break;
          }
        }
        item = submenu.findItem(menuId);
        if (item != null)
          item.setChecked(true);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    // Only expandable playlists reload. EXPANDED status starts a new expansion, SAVED starts a
    // load with a one-day age limit, and any other status leaves the list as it is.
    if (playlistExpandable)
    {
      ActivityTracker.onRestart();
      PlaylistStatus status = Audio29056_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED)
      {
        startPlaylistLoad(86400000L);
      }
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onRestoreInstanceState(Bundle state)
  {
    super.onRestoreInstanceState(state);
    // Held until onResume so the scroll state applies after the adapter has items.
    listState = state.getParcelable(STATE_LIST_STATE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks that the activity is being recreated for a configuration change; onPause clears it.
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // The list state is also kept in the field.
    listState = getListView().onSaveInstanceState();

    outState.putParcelable(STATE_LIST_STATE, listState);
    if (pendingTrackInfoItem != null)
      outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackInfoItem);
    outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll offset is read from the live dialog view. When no dialog is showing it is not
    // saved, and onCreate restores 0.
    if (showingTrackInfo && trackInfoView != null)
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressShowing);
    outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(STATE_STATUS_TEXT, statusText);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
    playerType = PodcastPreferences.getPlayerType(this);
    // Binds once per start; the flags stop a second bindService while one is pending or bound.
    if (!serviceBound && !serviceBinding)
    {
      serviceBinding = true;
      Intent serviceIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this,
              AudioService.class);
      serviceIntent.putExtra(
              "com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
      bindService(serviceIntent, playbackConnection,
              Context.BIND_AUTO_CREATE);
    }

    // Each receiver is registered only when its field is null, and onStop unregisters it and nulls
    // the field, so registrations stay paired.
    if (audioServiceReceiver == null)
    {
      IntentFilter audioServiceFilter = new IntentFilter(
              "com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
      audioServiceFilter
              .addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioServiceFilter
              .addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
      audioServiceFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
      audioServiceFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
      // An intent's categories must all appear in the filter, so adding DEFAULT lets broadcasts
      // that carry that category still match.
      audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio29056$AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
        registerReceiver(audioServiceReceiver, audioServiceFilter);
    }

    if (ringtoneSetReceiver == null)
    {
      IntentFilter ringtoneSetFilter = new IntentFilter(
              "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
      ringtoneSetFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
      ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneSetReceiver = new Audio29056$SetRingtoneReceiver(this);
      if (ringtoneSetReceiver != null)
        registerReceiver(ringtoneSetReceiver, ringtoneSetFilter);
    }

    if (playlistManagerReceiver == null)
    {
      IntentFilter playlistManagerFilter = new IntentFilter(
              "com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.broadcast.ERROR");
      playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio29056$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
        registerReceiver(playlistManagerReceiver, playlistManagerFilter);
    }

    // If the service is not bound yet, this only disables the seek bar.
    refreshSeekBar();
    Analytics.start(this, "Audio");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStop()
  {
    super.onStop();

    // Saves an expandable playlist unless the manager is already saving or expanding it.
    if (playlistExpandable && (!Audio29056_PlaylistManager
            .isSavingOrExpanding(this)))
      savePlaylist();

    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    // Also unbinds when a bind is still pending, then resets both flags so onStart binds again.
    if (serviceBound || serviceBinding)
    {
      unbindService(playbackConnection);
      serviceBound = false;
      serviceBinding = false;
    }

    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneSetReceiver != null)
    {
      unregisterReceiver(ringtoneSetReceiver);
      ringtoneSetReceiver = null;
    }

    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Views are dropped so later calls look them up again. In refreshSeekBar, a null title view
    // also makes the title reload from the service.
    trackTitleView = null;
    seekBar = null;

    // Also clears a pending progress request, so a restarted activity does not show a stale
    // spinner.
    hideProgressAction();

    ActivityTracker.onStop(this);

    Analytics.stop(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }

  /* ------------------------------------------------------------ */
  /* -------------------------- Helpers ------------------------- */
  /* ------------------------------------------------------------ */

  private String buildListeningText(AudioItem audioItem)
  {
    // Builds "title (album, artist, year)", skipping missing parts, and appends the URI for remote
    // items. With no title, it uses the URI. For example, title "T", artist "A" and year "Y" give
    // "T (A, Y)". A non-empty result is wrapped in listening_to; a null item gives an empty
    // string.
    String nounPhrase = "";

    if (audioItem != null)
    {
      String title = audioItem.getTitle();
      if (title != null && title.length() > 0)
      {
        nounPhrase = title;
        String album = audioItem.getAlbum();
        String artist = audioItem.getArtist();
        String year = audioItem.getYear();
        boolean isAlbum = (album != null && album.length() > 0);
        boolean isArtist = (artist != null && artist.length() > 0);
        boolean isYear = (year != null && year.length() > 0);
        if (isAlbum || isArtist || isYear)
        {
          nounPhrase += " (";
          if (isAlbum)
          {
            nounPhrase += album;
            if (isArtist)
              nounPhrase += ", " + artist;
            if (isYear)
              nounPhrase += ", " + year;
          } else if (isArtist)
          {
            nounPhrase += artist;
            if (isYear)
              nounPhrase += ", " + year;
          } else if (isYear)
          {
            nounPhrase += year;
          }
          nounPhrase += ")";
        }
        // A shareable URI follows the text after a space; for example, title "T" and URI "U" give
        // "T U".
        if (audioItem.hasShareableUri())
        {
          if (nounPhrase.length() > 0)
            nounPhrase += " ";
          nounPhrase += audioItem.getUri();
        }
      } else
      {
        // Without a title the URI alone is used; an empty URI leaves the phrase empty, so the
        // result is "".
        title = audioItem.getUri();
        if (title != null && title.length() > 0)
        {
          nounPhrase = audioItem.getUri();
        }
      }
    }

    String listeningText = nounPhrase.length() > 0 ? getString(R.string.listening_to, nounPhrase) : "";
    return listeningText;
  }

  private void setAsRingtone(int pos, int type)
  {
    // External storage must be mounted, otherwise a toast names the sound type.
    // getRingtoneTypeName throws for any type other than the three RingtoneManager constants.
    boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment
            .getExternalStorageState());
    if (mounted)
    {
      if (playlist != null)
      {
        AudioItem audioItem;
        if (playlist.isValidIndex(pos))
        {
          audioItem = playlist.getItem(pos);
        } else
        {
          audioItem = null;
        }

        if (audioItem != null)
        {
          // Live streams cannot become a sound and are refused with a toast.
          boolean isStream = audioItem.getTrackType().isLiveStream();
          if (isStream)
          {
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, typeName),
                    Toast.LENGTH_LONG).show();
            return;
          }

          // Only the ringtone type also needs isPhoneIdle.
          if ((!isPhoneIdle()) && type == RingtoneManager.TYPE_RINGTONE)
          {
            Toast
                    .makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
            return;
          }

          // Item, playlist folder and type go to SetRingtoneService; its broadcasts reach
          // SetRingtoneReceiver.
          Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
          setRingtoneIntent.putExtra(
                  "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM",
                  audioItem);
          setRingtoneIntent.putExtra(
                  "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
          setRingtoneIntent.putExtra(
                  "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE",
                  type);
          this.startService(setRingtoneIntent);
        } else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
        }
      } else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                .show();
      }
    } else
    {
      String typeName = getRingtoneTypeName(type);
      Toast
              .makeText(
                      this,
                      getString(R.string.unable_to_set_no_external_storage,
                              typeName), Toast.LENGTH_LONG).show();
    }
  }

  private void startPlaylistLoad(long maxAgeMillis)
  {
    // Asks the manager to load the JSON file, passing the age limit through; onCreate sends 0 when
    // track info is being restored.
    Intent managerIntent = new Intent(
            "com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.action.LOAD",
            null, this, Audio29056_PlaylistManager.class);
    managerIntent
            .putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                    Playlist_Jsonable);
    managerIntent
            .putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    maxAgeMillis);
    startService(managerIntent);
  }

  private void refreshListAdapter(ListView listView)
  {
    if (listView != null)
    {
      // The first call creates the adapter. Later calls swap the playlist into the same adapter
      // object.
      if (getListAdapter() == null)
      {
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                R.layout.audio_list_row_audio29056);
        setListAdapter(adapter);
      } else
      {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
        // Restores the saved scroll position; for example, index 5 and top -12 put row 5 twelve
        // pixels above the list's top edge.
        int pos = prefs.getInt(PREF_LIST_INDEX, 0);
        int top = prefs.getInt(PREF_LIST_TOP, 0);
        ListView lv = getListView();
        lv.setSelectionFromTop(pos, top);
      }

      // One-shot auto-play. Track 0 starts only if the service is idle, or busy with another
      // playlist. The flag is cleared either way.
      if (playlistNeedsSync && playlist != null && audioService != null)
      {
        boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isStopped() || (audioService.isActive() && !isCurrentList))
        {
          playTrack(0);
        }
        playlistNeedsSync = false;
      }
    }
  }

  @SuppressWarnings("deprecation")
  private void updateShuffleIndicator(PlaylistMode mode)
  {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicator != null)
    {
      // Any mode other than SHUFFLE shows the off icon.
      switch (mode)
      {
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

  private void setShuffleMode(PlaylistMode mode, String toast)
  {
    // The activity's list is reshuffled every time SHUFFLE is chosen, even if it was already
    // shuffled.
    if (playlist != null)
    {
      playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE)
        playlist.shuffle();
    }

    Playlist servicePlaylist = null;
    if (audioService != null)
    {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null)
    {
      servicePlaylist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE)
      {
        // the shared instance has already been shuffled above
        boolean needsShuffle = playlist != null ? !servicePlaylist
                .hasSameOrder(playlist) : true;
        if (needsShuffle)
        {
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(mode);

    SharedPreferences prefs = getSharedPreferences(
            APP_AUDIO_PREFERENCES, MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null)
      {
        // Stored as the enum name, which getShuffleMode reads back with valueOf; commit writes
        // synchronously.
        ed.putString(PREF_PLAYLIST_MODE, mode.name());
        ed.commit();
      }
    }

    // The menu path passes null, so it changes the mode without a toast.
    if (toast != null && toast.length() > 0)
    {
      showToast(toast);
    }
  }

  @SuppressWarnings("deprecation")
  private void updateRepeatIndicator(RepeatMode mode)
  {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

    if (indicator != null)
    {
      switch (mode)
      {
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

  private void setRepeatMode(RepeatMode mode, String toast)
  {
    // Repeat goes to the service itself, not to its playlist, and separately to the activity's
    // playlist.
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null)
    {
      playlist.setRepeatMode(mode);
    }

    updateRepeatIndicator(mode);

    SharedPreferences prefs = getSharedPreferences(
            APP_AUDIO_PREFERENCES, MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null)
      {
        ed.putString(PREF_REPEAT_MODE, mode.name());
        ed.commit();
      }
    }

    if (toast != null && toast.length() > 0)
    {
      showToast(toast);
    }
  }

  /**
   * Null or empty text is ignored. Otherwise the shared toast gets the new text and is shown
   * again.
   */
  private void showToast(String message)
  {
    if (message == null || message.length() <= 0)
      return;
    if (toast == null)
    {
      toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }
    if (toast != null)
    {
      toast.setText(message);
      toast.show();
    }
  }

  private void updatePlayPauseButtons(boolean isPlaying)
  {
    // Pause shows only when isPlaying is true and the service holds this playlist; in every other
    // case play shows. When both buttons exist, exactly one is visible.
    boolean isPlayingCurrentPlaylist = isPlaying && isPlayingCurrentPlaylist();

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (isPlayingCurrentPlaylist)
      {
        playButton.setVisibility(View.GONE);
      } else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (isPlayingCurrentPlaylist)
      {
        pauseButton.setVisibility(View.VISIBLE);
      } else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private void playTrack(int pos)
  {
    // The cursor moves even when playback cannot start.
    if (playlist != null)
      playlist.setCurrentIndex(pos);

    // getListAdapter is used without a null check, so this needs the adapter set by
    // refreshListAdapter. The row is looked up at pos.
    ListAdapter adapter = getListAdapter();
    AudioItem item = (AudioItem) adapter.getItem(pos);
    if (item != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.setPlayerType(0);
      audioService.setResumePending(false);
      // The play intent carries the track index; the service gets the playlist just before.
      Intent intent = new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());
      intent.putExtra(
              "com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", pos);
      startService(intent);
      // Clearing the view makes refreshSeekBar reload the title from the service.
      trackTitleView = null;

      // When not yet bound, binds with the same play intent. Otherwise the seek bar is refreshed
      // at once.
      if (!serviceBound)
      {
        serviceBinding = true;
        bindService(intent, playbackConnection,
                Context.BIND_AUTO_CREATE);
      } else
      {
        refreshSeekBar();
      }
    }
  }

  private void setTotalTimeText(String timeText)
  {
    if (timeTotalView == null)
      timeTotalView = (TextView) findViewById(R.id.time_total);
    if (timeTotalView != null)
      timeTotalView.setText(timeText);
  }

  private String getRingtoneTypeName(int ringtoneType)
  {
    String typeName;
    switch (ringtoneType)
    {
      case RingtoneManager.TYPE_RINGTONE:
        typeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        typeName = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return typeName;
  }

  private void setCurrentTimeText(String timeText)
  {
    if (timeCurrentView == null)
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(timeText);
  }

  final void setTrackTitle(String status)
  {
    // statusText updates even without a view, so the title still reaches onSaveInstanceState.
    statusText = status;

    if (trackTitleView == null)
    {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null)
    {
      trackTitleView.setText(status);
    }
  }

  final void expandPlaylist()
  {
    Intent managerIntent = new Intent(
            "com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audio29056_PlaylistManager.class);

    // An empty playlist with the fixed id becomes the manager's current playlist. The request
    // carries the four resource array ids and the file name, and asks for a save after expansion.
    // PLAYLIST_EXPANDED later reads the current playlist back.
    Playlist newPlaylist = new PlaylistBuilder(this).setId(
            "Audio29056/playlist_269580_214224_29056").setLoadMode(
            PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(
            getRepeatMode()).setActivityClassName(getClass().getName()).build();
    // A null build shows a toast and redraws the list with the existing playlist.
    if (newPlaylist != null)
    {
      Audio29056_PlaylistManager.setCurrentPlaylist(newPlaylist);

      managerIntent.putExtra(
              "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
              R.array.Audio29056_track_files);
      managerIntent.putExtra(
              "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Audio29056_track_titles);
      managerIntent
              .putExtra(
                      "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Audio29056_track_descriptions);
      managerIntent.putExtra(
              "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Audio29056_track_types);
      managerIntent.putExtra(
              "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
              Playlist_Jsonable);
      managerIntent
              .putExtra(
                      "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                      true);
      startService(managerIntent);
      showProgressAction();
    } else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
              Toast.LENGTH_LONG).show();
      ListView listView = getListView();
      refreshListAdapter(listView);
    }
  }

  final RepeatMode getRepeatMode()
  {
    // Preferences win. The stored name defaults to OFF and valueOf never returns null, so the
    // playlist and service fallbacks run only when getSharedPreferences returns null. An unknown
    // stored name makes valueOf throw.
    RepeatMode defaultMode = null;

    SharedPreferences prefs = getSharedPreferences(
            APP_AUDIO_PREFERENCES, MODE_PRIVATE);

    if (prefs != null)
    {
      defaultMode = RepeatMode.valueOf(prefs.getString(
              PREF_REPEAT_MODE, RepeatMode.OFF.name()));
    }
    RepeatMode mode = defaultMode;

    if (mode == null)
    {
      if (playlist != null)
      {
        mode = playlist.getRepeatMode();
      } else if (audioService != null)
      {
        mode = audioService.getRepeatMode();
      } else
      {
        mode = RepeatMode.OFF;
      }
    }

    return mode;
  }

  final PlaylistMode getShuffleMode()
  {
    // Same rule as getRepeatMode, with SEQUENTIAL as the stored default.
    PlaylistMode defaultMode = null;

    SharedPreferences prefs = getSharedPreferences(
            APP_AUDIO_PREFERENCES, MODE_PRIVATE);
    if (prefs != null)
    {
      defaultMode = PlaylistMode.valueOf(prefs.getString(
              PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
    }
    PlaylistMode mode = defaultMode;
    if (mode == null)
    {
      if (playlist != null)
      {
        mode = playlist.getPlaylistMode();
      } else if (audioService != null)
      {
        mode = audioService.getPlaylistMode();
      } else
      {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  private void saveListPosition()
  {
    // Saves the first visible row and its pixel offset; with no child row the offset is 0.
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null)
      {
        ed.putInt(PREF_LIST_INDEX, index);
        ed.putInt(PREF_LIST_TOP, top);
        // Also stores the playlist's playback state and current index, which may be -1.
        if (playlist != null)
        {
          ed.putString(PREF_PLAYLIST_STATUS, playlist.getPlaybackState().name());
          ed.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
        }
        ed.commit();
      }
    }
  }

  /**
   * Checks only that the service holds a playlist matching this one, not that audio is playing.
   */
  final boolean isPlayingCurrentPlaylist()
  {
    // true if the service is playing this activity's playlist
    boolean isPlayingCurrentPlaylist = (audioService != null)
            && (playlist != null)
            && playlist.isSamePlaylist(audioService.getPlaylist());
    return isPlayingCurrentPlaylist;
  }

  private boolean isPhoneIdle()
  {
    TelephonyManager telephony = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
    // True when there is no TelephonyManager or it reports any phone type other than NONE; the
    // call state is not read.
    boolean isPhoneIdle = telephony == null
            || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    return isPhoneIdle;
  }

  private Intent createShareIntent()
  {
    String nounPhrase = "";
    AudioService service = audioService;
    // A prepared service supplies the text: its now playing text unless it is empty or no_track,
    // followed by a shareable URI.
    if (service != null && service.isPrepared())
    {
      String title = service.getNowPlayingText();
      if (title != null && title.length() > 0
              && (!title.equals(getString(R.string.no_track))))
      {
        nounPhrase = getString(R.string.listening_to, title);
      }
      AudioItem audioItem = service.getCurrentItem();
      if (audioItem != null && audioItem.hasShareableUri())
      {
        if (nounPhrase.length() > 0)
          nounPhrase += " ";
        nounPhrase += audioItem.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1)
    {
      AudioItem audioItem = playlist.getCurrentItem();
      nounPhrase = buildListeningText(audioItem);
    }

    // With no text from either source, the share text names the app title.
    if (nounPhrase.length() == 0)
    {
      String appName = ActionBarHelper.getTitle(this, themeId);
      nounPhrase = getString(R.string.listening_to, appName);
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, nounPhrase);
    return shareIntent;
  }

  private void showProgressAction()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      // The request is fulfilled here. onCreateOptionsMenu re-applies it only while it is still
      // true.
      progressShowing = false;
    } else
    {
      // the menu is not ready yet; show progress once it is created
      progressShowing = true;
    }
  }

  final void hideProgressAction()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(null);
    }
    // Also drops a request that was still waiting for the menu.
    progressShowing = false;
  }

  final void refreshSeekBar()
  {
    // Looked up on every call, so it works again after onStop cleared it.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      // The seek bar is enabled only while the service holds this playlist.
      if (audioService != null && isPlayingCurrentPlaylist())
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          // Max is the service's duration. A position of -1 means unknown and shows 0 and 0:00.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null)
          {
            String title = audioService.getNowPlayingText();
            setTrackTitle(title);
          }
          int seekPosition = audioService.getPosition();
          if (seekPosition != -1)
          {
            seekBar.setProgress(seekPosition);
            String timeText = TimeFormatter.format(seekPosition);
            setCurrentTimeText(timeText);
          } else
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }

          int duration = audioService.getDuration();
          if (duration != -1)
          {
            String timeText = TimeFormatter.format(duration);
            setTotalTimeText(timeText);
          } else
          {
            setTotalTimeText("0:00");
          }

          // While playing, progressRunnable runs once, 1000 ms later. Each refresh posts it again.
          boolean isPlaying = audioService.isPlaying();
          if (isPlaying)
            seekBar.postDelayed(progressRunnable, 1000L);
        } else
        {
          seekBar.setProgress(0);
        }

        // A new listener is attached on each refresh.
        seekBar.setOnSeekBarChangeListener(new Audio29056SeekBarChangeListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else
      {
        seekBar.setEnabled(false);
      }
    }
  }

  final void savePlaylist()
  {
    Intent managerIntent = new Intent(
            "com.dalvitix.dev4.Igboaudiobible.Audio29056.PlaylistManager.action.SAVE",
            null, this, Audio29056_PlaylistManager.class);
    managerIntent
            .putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                    Playlist_Jsonable);
    // The playlist becomes the manager's current one before the SAVE request, since the intent
    // carries only the file name.
    Audio29056_PlaylistManager.setCurrentPlaylist(playlist);
    startService(managerIntent);
  }

  /* ------------------------------------------------------------ */
  /* ------------------------ Static Access --------------------- */
  /* ------------------------------------------------------------ */

  static String formatTime(int time)
  {
    return TimeFormatter.format(time);
  }

  static void refreshListAdapterOf(Audio29056 audio, ListView listView)
  {
    audio.refreshListAdapter(listView);
  }

  static boolean isStateLoggingEnabled()
  {
    return true;
  }

  static boolean isCachedLocally(Audio29056 audio, String uri)
  {
    // False when the cache service is unbound or the URI is null or empty; otherwise true when the
    // mapped file exists.
    return audio.audioCacheService != null && uri != null && uri.length() > 0
            && new File(audio.audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Hands the given playlist to the audio service, keeping the current track
   * when the service is already playing a matching playlist.
   */
  static void syncServicePlaylist(Audio29056 audio, Playlist playlist)
  {
    if (audio.audioService != null && playlist != null)
    {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.prepareComparison();
        // The identity test uses audio.playlist, which both receiver callers also pass as
        // playlist. An identical list keeps its own index, and only the playback state is copied.
        if (!servicePlaylist.isIdentical(audio.playlist))
        {
          // A different playlist ends the method without handing it to the service.
          if (!servicePlaylist.isSamePlaylist(playlist))
          {
            return;
          }
          // The service's index is kept only if it points at the item the service is playing.
          // Otherwise the item is found in the new list, first by identity and then by URI.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1
                  || !AudioItem.isSame(servicePlaylist.getItem(index),
                  audio.audioService.getCurrentItem()))
          {
            AudioItem currentItem = audio.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = playlist.indexOf(currentItem);
              if (index == -1)
              {
                index = playlist.indexOfUri(currentItem.getUri());
              }
            } else
            {
              index = -1;
            }
          }
          // An index of -1 or one out of range leaves the new list's current index unchanged.
          if (playlist.isValidIndex(index))
          {
            playlist.setCurrentIndex(index);
          }
        }
        playlist.setPlaybackState(audio.audioService.getState());
      }
      // Also reached when the service had no playlist, so the new list is handed over in that case
      // too.
      audio.audioService.setPlaylist(playlist);
      audio.audioService.setPlayerType(0);
    }
  }

  static void updatePlayPauseButtonsOf(Audio29056 audio, boolean isPlaying)
  {
    audio.updatePlayPauseButtons(isPlaying);
  }

  static boolean isPositionLoggingEnabled()
  {
    return false;
  }

  static boolean isNowPlayingLoggingEnabled()
  {
    return true;
  }

  static AudioItem clearPendingTrackInfoItem(Audio29056 audio)
  {
    // Clears the pending item and returns the new value, null.
    audio.pendingTrackInfoItem = null;
    return null;
  }

  static boolean isCacheLoggingEnabled()
  {
    return false;
  }

  static int resetTrackInfoScrollY(Audio29056 audio)
  {
    // Resets the saved dialog scroll offset and returns the new value, 0.
    audio.trackInfoScrollY = 0;
    return 0;
  }

  static TrackInfoTask3 clearTrackInfoLoader(Audio29056 audio)
  {
    audio.trackInfoLoader = null;
    return null;
  }

  static void setCurrentTimeTextOf(Audio29056 audio, String timeText)
  {
    audio.setCurrentTimeText(timeText);
  }

  static void stopProgressTimer(Audio29056 audio)
  {
    // Needs the time view: without it the timer keeps running. Making the view visible undoes any
    // hidden blink state left by the paused timer.
    if (audio.progressUpdater != null && audio.timeCurrentView != null)
    {
      audio.progressUpdater.stop();
      audio.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  static void resetSeekBar(Audio29056 audio)
  {
    if (audio.seekBar == null)
    {
      // Looks the seek bar up if onStop cleared it, then resets the bar and the time text to 0 and
      // 0:00.
      audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
    }
    if (audio.seekBar != null)
    {
      audio.seekBar.setProgress(0);
    }
    audio.setCurrentTimeText("0:00");
  }

  static void startProgressTimer(Audio29056 audio)
  {
    if (audio.progressUpdater != null)
    {
      audio.progressUpdater.start();
    }
  }

  static void updateIndicators(Audio29056 audio)
  {
    // Both icons follow the modes stored in preferences.
    audio.updateShuffleIndicator(audio.getShuffleMode());
    audio.updateRepeatIndicator(audio.getRepeatMode());
  }

  static void playFirstTrack(Audio29056 audio)
  {
    audio.playTrack(0);
  }

  static boolean clearPlaylistNeedsSync(Audio29056 audio)
  {
    // Clears the auto-play request and returns the new value, false.
    audio.playlistNeedsSync = false;
    return false;
  }

  static CacheStore clearCacheStore(Audio29056 audio)
  {
    audio.playlistManagerResult = null;
    return null;
  }
}
