/*
 * Shows one fixed audio playlist in a list screen with play, pause, stop, previous, next, shuffle
 * and repeat controls, a seek bar, a track info dialog and per-row actions such as share,
 * ringtone, download and delete. Playback is done by AudioService, bound in onStart and unbound in
 * onStop; the three receivers registered and unregistered in the same calls feed service and
 * playlist-manager broadcasts back into this activity's package-visible members. A playlist that
 * is not expandable is built at once from resource arrays, while an expandable one is loaded or
 * expanded by Audio29063_PlaylistManager, passed through that class's static current-playlist slot
 * and delivered back by broadcast. Shuffle and repeat modes live in a named preferences file read
 * on every query, and the list scroll position is saved on pause and restored when the list is
 * refreshed.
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

public class Audio29063 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Playlist shown in the list; the playlist-manager receiver replaces it after each load or
     * expansion, and isPlayingPlaylist compares it with the service's playlist to decide whether
     * the service is playing this screen's tracks.
     */
    Playlist playlist;
    CacheStore playlistTask;

    /**
     * True when the track arrays describe a playlist the manager must expand; it switches onCreate
     * to asynchronous loading, makes onRestart reload and onStop save the playlist, and is kept
     * across recreation in the saved state.
     */
    private boolean playlistExpandable;

    /**
     * Set before bindService so a second onStart or playTrack does not bind again while the
     * connection is pending; onStop unbinds when either this or serviceConnected is set and then
     * clears both.
     */
    private boolean bindRequested = false;
    boolean serviceConnected = false;
    /**
     * Bound playback service; null before the connection provides it and after onDestroy. Callers
     * check it for null or go through isPlayingPlaylist, which is false while it is null.
     */
    AudioService audioService;
    /**
     * Bound cache service, when available; download and delete fall back to starting
     * AudioCacheService with an intent while it is null, whereas cancel and progress reset need it
     * bound.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private PlayerType playerType = PlayerType.STREAM;
    private boolean configChanging;
    /**
     * The connection objects receive this activity so they can update it on connect; the same
     * instances go to bindService and unbindService, which must be given the same connection for
     * unbinding to work.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(
            Audio29063.this);
    private ServiceConnection cacheServiceConnection = new Audio29063CacheConnection(
            Audio29063.this);
    /**
     * Timer driving BlinkVisibilityTask: started while playback is paused and stopped on prepare,
     * play and stop, where each stop also forces the current-time label visible again.
     */
    ProgressTimer progressTimer = new ProgressTimer(
            new BlinkVisibilityTask(this));
    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateTask(this);
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared so
     * later resumes keep the user's current scroll.
     */
    private Parcelable savedListState;
    /**
     * Single toast reused by showToast, so quick taps on shuffle or repeat replace the shown text
     * instead of queueing several toasts.
     */
    private Toast toast = null;

    /**
     * Refresh action item, set only when needRefreshAction was true at menu creation; null
     * otherwise and before the menu exists.
     */
    private MenuItem refreshItem;
    /**
     * Records a showRefreshProgress request made while refreshItem was null, so
     * onCreateOptionsMenu can start the spinner once the item exists; also saved across
     * recreation.
     */
    private boolean refreshPending;
    private boolean needRefreshAction;                    // Whether to show the Refresh action

    /**
     * Theme id, -1 until onCreate reads it from ActionBarHelper; used for the action bar and for
     * the share fallback title.
     */
    int colorTheme = -1;

    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

    // Context menu
    private boolean ringtoneEnabled = false;
    /**
     * Feature switches for the context menu: with the ringtone, notification and alarm switches
     * false, those rows are neither added in onCreateContextMenu nor acted on in
     * onContextItemSelected, while sharing stays on.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Offset from adapter row to playlist index, added in the list-click and context-menu
     * handlers; it starts at 0, so row and index coincide.
     */
    private int listOffset;

    /**
     * Inflated once in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;                 // Track info dialog view
    String trackInfoTitle;                      // Title of selected track displayed in track info dialog
    /**
     * Saved as GettingTrackInfo, so a recreated activity knows a lookup was in progress and loads
     * the playlist with a zero age limit.
     */
    AudioItem trackInfoItem;                    // Selected audio item for track info dialog

    boolean showingTrackInfo;                   // Whether the track info dialog is currently being displayed
    String trackInfoDescription;                // Description of selected track displayed in track info dialog
    String trackInfoShoutcast;                  // Shoutcast data displayed in track info dialog
    String trackInfoArtist;                     // Artist of selected track displayed in track info dialog
    String trackInfoAlbum;                      // Album of selected track displayed in track info dialog
    String trackInfoYear;                       // Track year displayed in track info dialog
    int trackInfoScrollY;                       // Scroll position of track info dialog contents

    /**
     * Static, so it keeps its value across activity recreation within the process;
     * getPlaylistPosition returns it.
     */
    private static boolean firstLaunch = true;

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the
     * matching dialog.
     */
    private static final int ERROR_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000; passed to the playlist manager as the maximum
     * age of a saved playlist.
     */
    private static final int REFRESH_DELAY_MILLISECS = 86400000;    // Refresh playlist once per day

    /**
     * Named preferences file holding the shuffle and repeat mode names; it is separate from the
     * activity's own getPreferences file used for the scroll position.
     */
    private static final String PLAYBACK_POSITION_PREFS_NAME = "com.dalvitix.dev4.Igboaudiobible.AudioActivity";
    private static final String PLAYLIST_MODE_PREF_NAME = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREF_NAME = "REPEAT_MODE";
    /**
     * Context menu group ids; the group chooses the action, while the item id carries the adapter
     * row the menu was opened on.
     */
    private static final int SET_RINGTONE_MENU_ITEM = 1;
    private static final int SET_NOTIFICATION_SOUND_MENU_ITEM = 2;
    private static final int SET_ALARM_SOUND_MENU_ITEM = 3;
    private static final int TRACK_INFO_MENU_ITEM = 6;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; saved across
     * recreation and compared with the no_track string by the receiver.
     */
    String statusText;
    private TextView trackTitleView;
    private TextView timeTotal;
    TextView timeCurrent;
    SeekBar seekBar;
    private ImageView backgroundImage;

    boolean blinkVisible = false;

    /**
     * Main-thread handler used to post the track info error and toast runnables, so they run after
     * onPrepareDialog returns.
     */
    private final Handler handler = new Handler();

    private Audio29063$AudioServiceReceiver audioServiceReceiver;
    private Audio29063$SetRingtoneReceiver setRingtoneReceiver;
    private Audio29063$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption in onDestroy.
     */
    TrackInfoTask3 trackInfoTask;                                           // AsyncTask to load track info
    /**
     * Cancelled and cleared in onStop.
     */
    private Audio29063CacheStateRefreshTask infoTask;
    /**
     * Display rotation read in onCreate; stays -1 when no default display is returned.
     */
    private int displayRotation = -1;
    /**
     * When true, the next updateList may start track 0; onCreate clears it, and updateList clears
     * it after a single check.
     */
    boolean pendingAutoSeek;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose text is, in order of preference, the service's
     * now-playing title wrapped in listening_to plus the item URI when shareable, else a
     * description of the local current item, else listening_to with the action bar title.
     */
    private Intent buildShareIntent() {
        // Get text describing what is playing or selected
        String nowPlaying = "";

        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();

            // The no_track placeholder is not shared as a title, but a shareable URI may still be
            // appended below.
            if ((trackTitle != null) && (trackTitle.length() > 0) &&
                    (!trackTitle.equals(getString(R.string.no_track)))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }

            // Append the item's URI where the item asks for it
            AudioItem audioItem = audioService.getCurrentItem();
            // A space separates the URI from any title text; with no title the text is the URI
            // alone.
            if ((audioItem != null) && (audioItem.hasShareableUri())) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }

        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // Reached when the service is unbound or not prepared; index -1 means no current item,
            // leaving the text empty for the fallback below.
            nowPlaying = describeItem(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, colorTheme));
        }

        // Prepare intent which is triggered if the user selects an app to share the topic with
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();

            if (viewId == R.id.play) {
                // Pass any existing playlist to audio service
                if (audioService != null) {
                    // The service is given this activity's playlist and player type 0 before the
                    // play intent, so Play switches it to these tracks even if it held another
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The track index comes from the playlist's current index, or 0 when there is
                    // no playlist.
                    int trackIndex;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio29063");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service holds this playlist the step is sent to the service; otherwise
                // only the local selection moves and the rows redraw, with no playback started.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Audio item is not part of a playlist and is not set. Inform user.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Audio item is not part of a playlist and is not set. Inform user.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so the tap switches it off.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Each tap advances OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the
                // new mode.
                RepeatMode mode = getRepeatMode();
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
     * Handles context rows: the group id picks the action, and the item id (the adapter row set in
     * onCreateContextMenu) plus listOffset gives the playlist index. Item id -1 and unknown groups
     * go to the superclass; every known group returns true even when its action was skipped.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        final int itemId = item.getItemId();

        if (itemId != -1) {
            // Example: row 3 with listOffset 0 gives playlist index 3.
            int listPosition = itemId + listOffset;

            switch (item.getGroupId()) {
                case SET_RINGTONE_MENU_ITEM:
                    // The switches are checked again here, so a disabled action does nothing even
                    // if its item is selected.
                    if (ringtoneEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case SET_NOTIFICATION_SOUND_MENU_ITEM:
                    if (notificationEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case SET_ALARM_SOUND_MENU_ITEM:
                    if (alarmEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Group 4 shares the long-pressed row's item, not the playing track; a missing
                // playlist or item shows an error toast and sends nothing.
                case 4:
                    if (shareEnabled) {
                        // Get text describing what is selected
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listPosition);
                            if (audioItem != null) {
                                // Get text describing what is selected
                                String selectionStr = describeItem(audioItem);
                                // describeItem returns an empty string for an item with neither
                                // title nor URI.
                                if (selectionStr.length() == 0) {
                                    selectionStr = getString(R.string.listening_to, ActionBarHelper.getTitle(this, colorTheme));
                                }
                                // Prepare intent which is triggered if the user selects an app to share the topic with
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, selectionStr);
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
                case TRACK_INFO_MENU_ITEM:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item must be stored before showDialog, because onPrepareDialog
                            // starts the info loader from trackInfoItem.
                            trackInfoItem = audioItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Groups 11 and 12 download the row's item with autoplay on and off; items that
                // are not downloadable or are live streams are skipped. A bound cache service is
                // called directly, otherwise AudioCacheService is started with a DOWNLOAD intent
                // carrying the URI and autoplay flag.
                case 11:
                    // Download with autoplay; streams cannot be downloaded
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getTrackType().isLiveStream())) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play", "Audio29063");
                        }
                    }
                    break;
                // Same as group 11 but with autoplay off and no analytics event.
                case 12:
                    // Download without autoplay; streams cannot be downloaded
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getTrackType().isLiveStream())) {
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
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start the row's track.
                case 14:
                    playTrack(listPosition);
                    Analytics.trackEvent("Audio", "Play", "Audio29063");
                    break;
                case 15:
                    playTrack(listPosition);
                    Analytics.trackEvent("Audio", "Play", "Audio29063");
                    break;
                // Pause (16) and stop (17) act only when the row is the current track of the
                // playlist the service holds; the service gets player type 0 and its pending
                // resume is cleared before the intent.
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        boolean restartPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(listPosition));

                        if (restartPlaylist) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        boolean restartPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(listPosition));

                        if (restartPlaylist) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                // Resets playback progress to zero: for the service's current track it also seeks
                // to 0, for any other row only the cache service's stored progress is cleared. The
                // rows redraw only when one of these applied.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed;
                        boolean restartPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(listPosition));

                        if (restartPlaylist) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(listPosition), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(listPosition), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached audio through the bound cache service, or with a DELETE
                // intent to AudioCacheService when unbound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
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
                // Unknown groups return the superclass result directly, skipping handled = true.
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
     * Sets up the screen in order: layout and music controls, click listeners, analytics, theme
     * and action bar, context menu, background image, saved state, then the playlist. The playlist
     * step comes last because it reads the restored track info flags and playlistExpandable.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // Music controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // When the stub inflates only the title colour is changed; if inflation gives no view the
        // stub is hidden.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);    // Get player-specific controls layout
            stub.setInflatedId(-1);                             // View should never have an ID
            View controlBar = stub.inflate();                   // Inflate controls

            if (controlBar != null) {
                TextView trackTitleView = (TextView)controlBar.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // ColorParser throws IllegalArgumentException for an unparsable colour,
                        // which is caught so the layout colour stays.
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Color is invalid. Leave as is.
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // Set up audio controls
        if (playButton == null) {
            // Play and pause are kept in fields because updatePlayPauseButtons toggles their
            // visibility; the other buttons only need a listener.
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

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Start the analytics service
        Analytics.init(this);

        // The theme is read only once per instance; -1 marks it as not yet read.
        if (colorTheme == -1) {
            colorTheme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean homeAsUpEnabled = homeAsUpPolicy.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpEnabled);
            ActionBarHelper.applyTheme(this, actionBar, colorTheme);
        }

        ListView list = getListView();

        // Long-pressing a row now opens onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29063_background_image);
        }

        boolean loadingTrackInfo = false;
        // Restores the track info fields, status text and refresh flags written by
        // onSaveInstanceState; a saved item under GettingTrackInfo means a lookup was in progress.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                loadingTrackInfo = true;
            }

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restoring refreshPending keeps a spinner request that was waiting for the menu
            // before recreation.
            refreshPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoSeek = false;

        // A load starts only when the manager is idle; otherwise its result reaches the registered
        // receiver later.
        if (!Audio29063_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio29063_track_types, R.array.Audio29063_track_files);
            // An expandable playlist is loaded from the saved JSON by the manager, and the list is
            // filled when PLAYLIST_LOADED arrives.
            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAgeMillisecs;
                // While track info is shown or loading the age limit passed is 0 instead of one
                // day.
                if (!showingTrackInfo && !loadingTrackInfo) {
                    maxAgeMillisecs = REFRESH_DELAY_MILLISECS;
                } else {
                    maxAgeMillisecs = 0;
                }

                loadPlaylist(maxAgeMillisecs);
            } else {
                // A fixed playlist is built synchronously from the four resource arrays with the
                // stored shuffle and repeat modes and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio29063/playlist_269580_214224_29063")
                        .setTracks(this, R.array.Audio29063_track_files, R.array.Audio29063_track_titles, R.array.Audio29063_track_descriptions, R.array.Audio29063_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(this.getClass().getName())
                        .build();
                updateList(list);
            }
        } else {
            // Expandability is recomputed only on a fresh start, because a recreated activity
            // restored it and needRefreshAction from the saved state; a running expansion shows
            // the refresh spinner.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio29063_track_types, R.array.Audio29063_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio29063_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ThemeApplier.apply(this);

        // The current display rotation is recorded when a default display exists.
        final WindowManager win = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final Display display = win.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu only for a valid playlist index. Each item uses the action as its
     * group and the adapter row (info.position, without listOffset) as its id, so
     * onContextItemSelected adds the offset again. A missing item gets the generic header and no
     * track info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int listPosition = info.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(listPosition))) {
            AudioItem audioItem = playlist.getItem(listPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_MENU_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A phone ringtone also needs a cellular radio; notification and alarm sounds do not.
            if ((ringtoneEnabled) && (hasCellularRadio())) {
                menu.add(SET_RINGTONE_MENU_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(SET_NOTIFICATION_SOUND_MENU_ITEM, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(SET_ALARM_SOUND_MENU_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each dialog id once; the framework then calls onPrepareDialog with the same dialog
     * every time it is shown, which is where contents are filled.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog gettingTrackInfoDlg;

        switch (id) {
            case ERROR_DIALOG:
                dialog = DialogFactory.create(this);
                break;
            // The inflated view is kept in trackInfoView so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio29063ResetFlagOnClick(this))
                        .setOnCancelListener(new Audio29063ResetFlagOnCancel(this))
                        .create();
                break;
            // No loader starts here; onPrepareDialog starts one on each showing, so every showing
            // performs a fresh lookup.
            case GETTING_TRACK_INFO_DIALOG:
                gettingTrackInfoDlg = new ProgressDialog(this);
                dialog = gettingTrackInfoDlg;
                gettingTrackInfoDlg.setMessage(getString(R.string.getting_track_info));
                gettingTrackInfoDlg.setIndeterminate(true);
                gettingTrackInfoDlg.setOnCancelListener(new Audio29063CancelTaskOnDismiss(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu. The share provider gets an intent built now, so its text reflects
     * the track at menu creation. The refresh item is kept only when needRefreshAction is true,
     * and a spinner request recorded in refreshPending is replayed once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        ShareActionProvider actionProvider;
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                // Share target history for this provider is kept in the named file.
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info loader with interruption and drops the item and service references
     * after the superclass call.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService prevAudioService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        // Release background image
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays the tapped row; a negative playlist index is ignored, but the superclass is
     * still called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listPosition = position + listOffset;

        if (listPosition >= 0) {
            playTrack(listPosition);
            Analytics.trackEvent("Audio", "Play", "Audio29063");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the screen's own option items, then offers anything not handled to ActionBarHelper
     * and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.stop:
                // Stop button
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio29063");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle items change the mode but leave handled false, so the item is also
            // offered to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items change the mode only when a playlist exists; otherwise they fall
            // through to the helpers.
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
            // The no_current_track toast is shown whether or not a playlist exists.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        // Short-circuits: ActionBarHelper is asked only when the switch did not handle the item,
        // and the superclass only when neither did; any of the three marks it handled.
        if ((!handled) && (!ActionBarHelper.handleMenuItem(this, item)) && (!super.onOptionsItemSelected(item))) {
            handled = false;
        } else {
            handled = true;
        }

        return handled;
    }

    /**
     * Each pause stores the list scroll position and playback state, so updateList can restore the
     * scroll when the playlist is shown again.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        savePosition();
        configChanging = false;
    }

    /**
     * Fills a dialog before each showing. For track info, each optional field's heading, divider
     * line and text are shown together when the value is non-empty and set to GONE otherwise, and
     * an empty title shows track_has_no_title. For getting track info, it starts the loader that
     * matches the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fields are filled only while showingTrackInfo is set and the view exists.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView infoText;

                    // Set or clear title text field in track info dialog
                    infoText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (infoText != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            infoText.setText(trackInfoTitle);
                        } else {
                            infoText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View infoHeading;
                    View infoLine;

                    // Set or clear artist text field in track info dialog
                    infoHeading = trackInfoView.findViewById(R.id.artist_heading);
                    infoLine = trackInfoView.findViewById(R.id.artist_line);
                    infoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.VISIBLE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoArtist);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.GONE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }

                    // Set or clear album text field in track info dialog
                    infoHeading = trackInfoView.findViewById(R.id.album_heading);
                    infoLine = trackInfoView.findViewById(R.id.album_line);
                    infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.VISIBLE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoAlbum);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.GONE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }

                    // Set or clear year text field in track info dialog
                    infoHeading = trackInfoView.findViewById(R.id.year_heading);
                    infoLine = trackInfoView.findViewById(R.id.year_line);
                    infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.VISIBLE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoYear);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.GONE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }

                    // Set or clear shoutcast text field in track info dialog
                    infoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    infoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    infoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.VISIBLE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoShoutcast);
                            infoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.GONE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }

                    // Set or clear description text field in track info dialog
                    infoHeading = trackInfoView.findViewById(R.id.description_heading);
                    infoLine = trackInfoView.findViewById(R.id.description_line);
                    infoText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.VISIBLE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.VISIBLE);
                        }
                        if (infoText != null) {
                            infoText.setText(trackInfoDescription);
                            infoText.setVisibility(View.VISIBLE);

                            // Restore the scroll position of the dialog contents
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting defers the scroll restore until after this preparation
                                // returns and the new text is set.
                                scrollView.post(new Audio29063ScrollToPosition(this, scrollView));
                            }
                        }
                    } else {
                        if (infoHeading != null) {
                            infoHeading.setVisibility(View.GONE);
                        }
                        if (infoLine != null) {
                            infoLine.setVisibility(View.GONE);
                        }
                        if (infoText != null) {
                            infoText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Live streams use an AssetFileTask on the URI, packaged assets an
            // AssetTrackInfoLoader on a file descriptor, and other items an AudioInfoLoader on the
            // URI; the task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // Audio item is a stream
                    trackInfoItem = audioItem;
                    Audio29063StreamInfoListener streamInfoListener =
                            new Audio29063StreamInfoListener(this, audioItem);
                    AssetFileTask streamInfoTask = new AssetFileTask(streamInfoListener);
                    this.trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[] {audioItem.getUri()});
                } else {
                    trackInfoItem = audioItem;
                    Audio29063TrackInfoListener trackInfoListener = new Audio29063TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetTrackInfoLoader assetTrackInfoTask = new AssetTrackInfoLoader(trackInfoListener);
                        trackInfoTask = assetTrackInfoTask;
                        try {
                            String track = audioItem.getUri();
                            // Without a playlist the asset folder is unknown, so this is reported as an error.
                            if (playlist == null) {
                                throw new IOException("Playlist not loaded");
                            }
                            String folder = playlist.getFolder();
                            String assetFileLocation;
                            // The asset path is folder/track, or just the track when the folder is
                            // null or empty; folder "audio" with track "01.mp3" gives
                            // "audio/01.mp3".
                            if ((folder != null) && (!"".equals(folder))) {
                                assetFileLocation = folder + "/" + track;
                            } else {
                                assetFileLocation = track;
                            }
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(assetFileLocation);
                            assetTrackInfoTask.execute(new AssetFileDescriptor[] {fileDescriptor});
                        } catch (IOException e) {
                            // A missing playlist or an asset that cannot be opened clears the task
                            // and item and posts the error runnable instead of starting a loader.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio29063ErrorTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        AudioInfoLoader fileTrackInfoTask = new AudioInfoLoader(trackInfoListener);
                        trackInfoTask = fileTrackInfoTask;
                        fileTrackInfoTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // With no item there is nothing to look up, so a toast runnable is posted and the
                // failure is logged.
                if (handler != null) {
                    handler.post(new Audio29063UnableToGetInfoToast(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == ERROR_DIALOG) {
            DialogFactory.prepare(dialog);
        }
    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * is shown; an unrecognised repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int checkItemId = -1;

        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    checkItemId = R.id.shuffle_mode_off;
                } else {
                    checkItemId = R.id.shuffle_mode_on;
                }

                MenuItem shuffleSubMenuItem = shuffleSubMenu.findItem(checkItemId);
                if (shuffleSubMenuItem != null) {
                    shuffleSubMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        checkItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkItemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem repeatSubMenuItem = repeatSubMenu.findItem(checkItemId);
                if (repeatSubMenuItem != null) {
                    repeatSubMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status reruns the expansion, SAVED reloads the
     * saved playlist with the one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio29063_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = REFRESH_DELAY_MILLISECS;
                loadPlaylist(maxAgeMillisecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match the ones onCreate reads. The track info scroll offset is
     * saved only while the dialog is shown, and the item only when one exists, so onCreate sees 0
     * and null otherwise.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollableContent = trackInfoView.findViewById(R.id.scrollview);
                if (scrollableContent != null) {
                    trackInfoScrollY = scrollableContent.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once and registers the three receivers, each only if not already
     * registered; onStop undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), colorTheme);

        // The player type is read from preferences on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Make sure audio service is started and retrieve a reference to it
        if ((!serviceConnected) && (!bindRequested)) {
            // bindRequested is set before binding so repeated calls do not bind twice while the
            // connection is pending; BIND_AUTO_CREATE creates the service if it is not running.
            bindRequested = true;
            Intent serviceIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // Register for audio service intent broadcasts
        if (audioServiceReceiver == null) {
            // Service broadcasts are received only between this registration and onStop, so
            // changes made while stopped are picked up by updateSeekBar at the end of onStart.
            IntentFilter filter;
            filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio29063$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio29063$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register for playlist manager intent broadcasts
        if (playlistManagerReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio29063$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Syncs the seek bar, times and buttons with an already bound service; with no service it
        // only disables the bar.
        updateSeekBar();

        Analytics.start(this, "Audio");
    }

    /**
     * Saves an expandable playlist unless the manager is busy with it, cancels the info task,
     * unbinds the service, unregisters the receivers and drops cached views, so no broadcast is
     * handled while the activity is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio29063_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        // Unbind from services
        if (serviceConnected || bindRequested) {
            // Unbinding also happens while a bind is only pending, since bindService was already
            // called with this connection.
            unbindService(audioServiceConnection);
            serviceConnected = false;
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

        // The cached title view and seek bar are dropped so later calls look them up again.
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

    /**
     * Starts SetRingtoneService with the item, playlist folder and ringtone type after checking,
     * in turn, that external storage is mounted, a playlist exists, the index is valid and the
     * item is not a live stream. Phone ringtones also need a cellular radio; notification and
     * alarm sounds do not. Each failed check shows a toast, and a started request answers through
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int type) {

        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem selAudioItem;
                if (playlist.isValidIndex(trackIndex)) {
                    selAudioItem = playlist.getItem(trackIndex);
                } else {
                    selAudioItem = null;
                }

                if (selAudioItem != null) {
                    if (selAudioItem.getTrackType().isLiveStream()) {
                        // Stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if ((hasCellularRadio()) || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", selAudioItem);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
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
     * Asks the manager to load the saved JSON playlist no older than maxAgeMillisecs; the answer
     * is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, the latter making the receiver expand
     * the playlist instead.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent;
        intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.action.LOAD", null, this, Audio29063_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29063_playlist.json");
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Shows the current playlist: the adapter is created on first use and handed the new playlist
     * afterwards, the scroll stored by savePosition is restored, and a pending auto seek may start
     * track 0.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29063));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The scroll comes from the activity's own preferences file; with nothing stored the
            // list goes to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingAutoSeek && (playlist != null) && (audioService != null)) {
                boolean selectedTrackInAudioServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts only when the service is stopped, or paused on another playlist;
                // the flag is cleared after this one check whether or not playback started.
                if (audioService.isStopped() || (audioService.isPaused() && !selectedTrackInAudioServicePlaylist)) {
                    playTrack(0);
                }
                pendingAutoSeek = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    void updatePlaylistModeIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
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
     * Applies the mode to the local playlist, then to the service's playlist, updates the
     * indicator, persists the mode name and shows the optional toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            // Choosing SHUFFLE reshuffles the local playlist every time.
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                boolean doShuffle;
                // The service playlist is reshuffled only when its order differs from the local
                // one, so two lists already in the same order are not shuffled twice; without a
                // local playlist it is always shuffled.
                if (playlist != null) {
                    doShuffle = !audioServicePlaylist.hasSameOrder(playlist);
                } else {
                    doShuffle = true;
                }
                if (doShuffle) {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updatePlaylistModeIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(PLAYBACK_POSITION_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(PLAYLIST_MODE_PREF_NAME, mode.name());
                // commit writes synchronously, so the next getPlaylistMode call sees the new
                // value.
                ed.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Unknown modes show the repeat-off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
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
     * Applies the repeat mode to the service and the local playlist, updates the indicator,
     * persists the mode name for getRepeatMode and shows the optional toast; null toast text shows
     * nothing.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences(PLAYBACK_POSITION_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(REPEAT_MODE_PREF_NAME, mode.name());
                ed.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Null or empty text shows nothing; the toast is created lazily with empty text and then
     * reused.
     */
    private void showToast(String toastText) {
        if ((toastText != null) && (toastText.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and the service holds
     * this playlist, play in every other case. Buttons are looked up again while their fields are
     * still null.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean trackPlaying = false;

        if (playing) {
            if (isPlayingPlaylist()) {
                trackPlaying = true;
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (trackPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (trackPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cached file for the given URI exists
    boolean isCached(String uri) {
        // No cache service or a null or empty URI gives false without touching the file system.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes trackIndex current in the local playlist and sends the service a play intent for it
     * along with this playlist. The item is read from the list adapter, so the adapter must be
     * set; when the item is null or the service unbound, only the local index changes.
     */
    private void playTrack(int trackIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);

        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setResumePending(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Clearing the cached title view makes updateSeekBar set the title from the service
            // again.
            trackTitleView = null;

            // Bind to the service if not connected yet
            if (!serviceConnected) {
                // Binding with the play intent itself connects the activity when it was not
                // connected yet; otherwise the seek bar is refreshed at once.
                bindRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the track that the service has selected
    void syncServicePlaylist(Playlist newPlaylist) {
        // If the service holds a different playlist (isSamePlaylist false) the method returns and
        // the service keeps it; if it holds none, newPlaylist is handed over as is. Otherwise,
        // unless the service playlist is identical to the activity's playlist field, the service's
        // current track is located in newPlaylist and made current there.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.prepareComparison();
                if (!audioPlaylist.isIdentical(playlist)) {
                    if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's own index is used when its item matches the service's current
                    // item. Otherwise the current item is searched in newPlaylist by item, then by
                    // URI; a track at service index 4 found at index 2 of the new list makes index
                    // 2 current. An index of -1 or outside the list leaves the new list's index
                    // unchanged.
                    int playIndex = audioPlaylist.getCurrentIndex();
                    if ((playIndex == -1) || (!AudioItem.isSame(audioPlaylist.getItem(playIndex), audioService.getCurrentItem()))) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            playIndex = newPlaylist.indexOf(audioItem);
                            if (playIndex == -1) {
                                // Same track was not found by comparing AudioItems. Compare paths only.
                                playIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            playIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(playIndex)) {
                        newPlaylist.setCurrentIndex(playIndex);
                    }
                }

                // The playback state is copied whenever the service had a playlist, including the
                // identical case.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    private void setTotalTime(String totalTimeStr) {
        if (timeTotal == null) {
            timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(totalTimeStr);
        }
    }


    /**
     * Builds "title (album, artist, description) uri", leaving out empty parts. For example, title
     * "Genesis 1" with only artist "Reader" gives "Genesis 1 (Reader)". Untitled items use the
     * URI, or "" when that is empty. A non-empty result is wrapped in listening_to.
     */
    private String describeItem(AudioItem audioItem) {
        String trackName = "";

        if (audioItem != null) {
            trackName = audioItem.getTitle();

            if ((trackName != null) && (trackName.length() > 0)) {

                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String description = audioItem.getDescription();

                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasDescription = (description != null) && (description.length() > 0);

                if (hasAlbum || hasArtist || hasDescription) {
                    trackName += " (";

                    if (hasAlbum) {
                        trackName += album;
                        if (hasArtist) {
                            trackName += ", " + artist;
                        }
                        if (hasDescription) {
                            trackName += ", " + description;
                        }
                    } else if (hasArtist) {
                        trackName += artist;
                        if (hasDescription) {
                            trackName += ", " + description;
                        }
                    } else if (hasDescription) {
                        trackName += description;
                    }

                    trackName += ")";
                }

                if (audioItem.hasShareableUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += audioItem.getUri();
                }
            } else {
                trackName = audioItem.getUri();
                if ((trackName != null) && (trackName.length() > 0)) {
                    trackName = audioItem.getUri();
                } else {
                    trackName = "";
                }
            }
        }
        return trackName.length() > 0 ? getString(R.string.listening_to, trackName) : "";
    }

    /**
     * Returns the display name for a RingtoneManager type; other values throw, and the callers
     * here pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type) {
        String name = "";

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

       return name;
    }

    /**
     * The label is looked up once and cached in timeCurrent, which the receiver also uses to
     * restore its visibility.
     */
    void setCurrentTime(String currentTimeStr) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(currentTimeStr);
        }
    }

    final void setTrackTitle(String titleStr) {
        // statusText is recorded even when the view is missing, so the text survives in the saved
        // state and can be compared by the receiver.
        statusText = titleStr;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleStr);
        }
    }

    /**
     * Starts an expansion: a playlist with the fixed id and stored modes but no tracks set is
     * parked in the manager's static slot, then the manager is asked to fill it from the four
     * resource arrays and save it to the JSON file. The spinner runs until PLAYLIST_EXPANDED, or
     * an ERROR with ERROR_EXPANDING, reaches the receiver. If building fails, the existing list is
     * shown with an error toast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29063_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);

        Playlist playlist;
        playlist = builder
                .setId("Audio29063/playlist_269580_214224_29063")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(this.getClass().getName())
                .build();

        if (playlist != null) {
            Audio29063_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29063_track_files);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29063_track_titles);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29063_track_descriptions);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29063_track_types);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29063_playlist.json");
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());        // Show the static list
        }
    }

    /**
     * Reads the mode name from the preferences file, defaulting to OFF. valueOf returns a constant
     * or throws for an unknown name, so the playlist, service and OFF fallbacks below run only
     * when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs;
        prefs = getSharedPreferences(PLAYBACK_POSITION_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF_NAME,
                    RepeatMode.OFF.name()));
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
     * Same scheme as getRepeatMode with SEQUENTIAL as the default; the fallbacks run only when the
     * preferences object is null.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences prefs;
        prefs = getSharedPreferences(PLAYBACK_POSITION_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_PREF_NAME,
                    PlaylistMode.SEQUENTIAL.name()));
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
     * Stores the first visible row and its top pixel offset so setSelectionFromTop in updateList
     * restores the exact scroll; row 12 scrolled 30 px up stores 12 and -30. The playlist's
     * playback state and current index are stored alongside when a playlist exists.
     */
    private void savePosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();

        // With no rows laid out the offset is 0.
        View firstVisibleView = getListView().getChildAt(0);

        int top;
        if (firstVisibleView != null) {
            top = firstVisibleView.getTop();
        } else {
            top = 0;
        }

        // Store list index and top in preferences
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", firstVisiblePosition);
                ed.putInt("listTop", top);

                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }

                ed.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a local playlist exists and the service holds the same
     * playlist; the playback state is not checked, so a paused or stopped service still counts.
     */
    final boolean isPlayingPlaylist() {
        boolean playingItemFromPlaylist = false;

        if (audioService != null) {
            if (playlist != null) {
                playingItemFromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }

        return playingItemFromPlaylist;
    }

    /**
     * Assumes a radio when TelephonyManager is unavailable; PHONE_TYPE_NONE means no phone radio,
     * so phone ringtones are refused.
     */
    private boolean hasCellularRadio() {
        boolean hasRadio = true;

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasRadio = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasRadio;
    }

    /**
     * Shows the spinner on the refresh item; before the menu exists the request is remembered in
     * refreshPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Any pending request is cleared as well, so a later menu creation does not show the
        // spinner.
        refreshPending = false;
    }

    /**
     * Brings the seek bar, time labels, title and buttons in line with the service. The bar is
     * looked up on each call, since onStop drops it, and is enabled only while the service holds
     * this playlist.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && (isPlayingPlaylist())) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    // The bar's maximum is the track duration, so the positions set below are in
                    // the same unit.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // A position or duration of -1 from the service is shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTime(TimeFormatter.format(totalDuration));   // Total duration string
                    } else {
                        setTotalTime("0:00");
                    }

                    // The progress runnable is scheduled only while playing, one second ahead.
                    if (audioService.isPlaying()) {
                        int REFRESH_INTERVAL = 1000;
                        seekBar.postDelayed(progressRunnable, REFRESH_INTERVAL);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every call.
                seekBar.setOnSeekBarChangeListener(new Audio29063SeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name, so the playlist is placed in the manager's static
     * slot first for the service to save.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29063.PlaylistManager.action.SAVE", null, this, Audio29063_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29063_playlist.json");
        Audio29063_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /*
     * Static access: the members the helpers reach through the class name.
     */

    static String formatTime(int millis) {
        // Formats a millisecond count as a time string through TimeFormatter.
        return TimeFormatter.format(millis);
    }

    static void setCurrentTime(Audio29063 audio, String currentTimeStr) {
        audio.setCurrentTime(currentTimeStr);
    }

    // The value the connections hand to the service after the playlist.
    static boolean getPlaylistPosition() {
        // Returns the static firstLaunch flag.
        return firstLaunch;
    }

    // The service is paused on connect: the current time blinks, as on a Paused broadcast.
    static void handlePausedState(Audio29063 audio) {
        if (audio.progressTimer != null) {
            audio.progressTimer.start();
        }
    }

    /**
     * Starts track 0 through playTrack, so the list adapter must already be set.
     */
    static void seekToPendingPosition(Audio29063 audio) {
        audio.playTrack(0);
    }

    /**
     * Cancels a pending auto seek so the next updateList starts nothing.
     */
    static void refreshPendingItems(Audio29063 audio) {
        audio.pendingAutoSeek = false;
    }

    /**
     * Redraws both mode indicators from the stored preferences.
     */
    static void onServiceReady(Audio29063 audio) {
        audio.updatePlaylistModeIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Drops the playlistTask reference.
     */
    static void onCacheDisconnected(Audio29063 audio) {
        audio.playlistTask = null;
    }

    /**
     * Gives the same result as isCached for the URI.
     */
    static boolean isFileInUse(Audio29063 audio, String uri) {
        return audio.isCached(uri);
    }

    static void clearTrackInfo(Audio29063 audio) {
        audio.trackInfoItem = null;
    }

    /**
     * Resets the saved track info scroll offset to the top.
     */
    static void updateTrackInfoFields(Audio29063 audio) {
        audio.trackInfoScrollY = 0;
    }

    static void refreshTrackInfoView(Audio29063 audio) {
        audio.trackInfoTask = null;
    }
}
