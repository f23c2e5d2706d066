/*
 * Shows the Radio32328 playlist as a list and drives playback through a bound AudioService, with
 * per-row actions for ringtones, sharing, track info and caching. The playlist is either built
 * from resource arrays or, when it is expandable, loaded or expanded by the
 * Radio32328_PlaylistManager service. That service answers with broadcasts and hands the playlist
 * over through its static slot. onStart binds the service and registers three receivers, onStop
 * unbinds, unregisters and saves, and the receivers call the package-private methods here to
 * update the screen. Instance state carries scroll position, track-info fields and refresh flags
 * across recreation.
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

import java.io.File;
import java.io.IOException;

public class Radio32328 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper, and onStart and the
     * fallback share text reuse it.
     */
    int themeId = -1;

    private Radio32328$AudioServiceReceiver audioServiceReceiver;
    private Radio32328$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio32328$SetRingtoneReceiver ringtoneReceiver;

    boolean audioReady;
    /**
     * Last text passed to setTrackTitle, kept even without a title view; saved as StatusText and
     * compared with the no_track string by the audio receiver.
     */
    String statusText;

    /**
     * Started on Paused and stopped on the other state broadcasts in Radio32328$AudioServiceReceiver,
     * so the time display blinks only while this playlist is paused.
     */
    ProgressTimer positionUpdater = new ProgressTimer(new Radio32328BlinkTask(this));
    /**
     * Posted on currentTimeView one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable seekBarUpdater = new Radio32328ProgressUpdater(this);

    /**
     * Created once by showToast and reused, so each new status message replaces the text of the
     * same toast.
     */
    private Toast statusToast = null;

    /**
     * Playlist behind the list. The playlist manager receiver replaces it when a load or expansion
     * finishes, and for expandable playlists it stays null until then.
     */
    Playlist playlist;

    /**
     * These switches are read both when building the context menu and when handling its items, so
     * a disabled action is neither offered nor run.
     */
    private boolean shareEnabled = true;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;

    // Rotation of the default display when the activity was created.
    private int displayRotationValue = -1;

    /**
     * False keeps the share action out of the options menu; the share context item uses
     * shareEnabled instead.
     */
    private boolean shareAvailable = false;

    /**
     * When null, download and delete requests fall back to intents sent to AudioCacheService, and
     * isCached reports false.
     */
    AudioCacheService audioCacheService;

    private android.os.AsyncTask<?, ?, ?> downloadTask;

    boolean blinkVisible = false;

    AudioService audioService;
    /**
     * serviceBinding is set before bindService so onStart does not bind twice; onStop unbinds when
     * either flag is set, then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ServiceConnection audioServiceConnection = new Radio32328ServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio32328CacheConnection(this);

    /**
     * Chooses between loading or expanding through the manager and building the playlist directly;
     * restored from instance state after recreation.
     */
    private boolean playlistExpandable;

    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on its thread.
     */
    private final Handler handler = new Handler();

    /**
     * Keeps the refresh item in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Remembers that the spinner should appear once the refresh item exists, since
     * showRefreshProgress can be called before the menu is built.
     */
    private boolean refreshInProgress;
    /**
     * When true, the next refreshList with a playlist and service present starts track 0; onCreate
     * resets it.
     */
    boolean refreshPending;
    private MenuItem refreshItem;

    private static boolean active = true;
    /**
     * Shared by every instance; decides whether the action bar shows home-as-up for the list
     * screen.
     */
    private static HomeAsUpPolicy cacheHelper = new HomeAsUpPolicy();

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * Together with trackInfoItem it decides in onCreate whether loadPlaylist gets the one-day
     * maximum age or 0.
     */
    boolean showingTrackInfo;
    /**
     * Item whose details are being fetched; saved under GettingTrackInfo so the lookup state
     * survives recreation.
     */
    AudioItem trackInfoItem;
    TrackInfoTask3 trackInfoTask;

    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState only while the
     * dialog shows.
     */
    int trackInfoScrollY;
    private View trackInfoView;

    private TextView trackTitleView;
    TextView currentTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Set in onRestoreInstanceState and applied once in onResume, which then clears it.
     */
    private Parcelable listState;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Added to adapter positions to turn them into playlist indices in click and context menu
     * handling.
     */
    private int listOffset;
    SeekBar seekBar;
    CacheStore fileTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    // Builds the "listening to" text for an item: the title followed by its
    // non-empty details in parentheses, or the URI when there is no title.
    private String formatNowPlaying(AudioItem item) {
        // Stays empty for a null item or for an item with neither a title nor a URI.
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String title2 = item.getArtist();
                String title3 = item.getAlbum();
                String title4 = item.getYear();
                boolean mainText = (title2 == null ? false : title2.length() > 0);
                boolean subtitle = (title3 == null ? false : title3.length() > 0);
                boolean subtitle2 = (title4 == null ? false : title4.length() > 0);
                // Non-empty details follow the title in parentheses, comma separated. Title T with
                // artist A and album B gives T (A, B), with only album B it gives T (B), and with
                // none it is just T.
                if (mainText || subtitle || subtitle2) {
                    description = title + " (";
                    if (mainText) {
                        description = description + title2;
                        if (subtitle) {
                            description = description + ", " + title3;
                        }
                        if (subtitle2) {
                            description = description + ", " + title4;
                        }
                    } else if (subtitle) {
                        description = description + title3;
                        if (subtitle2) {
                            description = description + ", " + title4;
                        }
                    } else if (subtitle2) {
                        description = description + title4;
                    }
                    description = description + ")";
                } else {
                    description = title;
                }
                // A shareable URI is appended after a space, so T (A) becomes T (A) followed by a
                // space and the URI.
                if (item.hasShareableUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            } else {
                // Without a title, the raw URI is used whether or not it is shareable.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                }
            }
        }
        // Empty input yields an empty string rather than a formatted one, so callers can choose
        // their own fallback.
        return description.length() > 0 ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Checks in order external storage, playlist, index, track type and, for ringtones only, phone
     * service, and shows a toast at the first failure. Otherwise it starts SetRingtoneService with
     * the item, the playlist folder and the RingtoneManager type. The outcome returns as a
     * broadcast to the ringtone receiver. type must be one of the three RingtoneManager types,
     * since getRingtoneTypeName throws IllegalArgumentException on the toast paths for any other.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Radio32328_playlist.json, passing maxAgeMillis through.
     * The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the receiver
     * registered in onStart.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.action.LOAD", null,
                this, Radio32328_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Radio32328_playlist.json");
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Does nothing without a list view. The first call creates the adapter; later calls swap the
     * playlist into the existing adapter, which must be a PlaylistAdapter.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio32328));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the position savePlaybackPosition stored; the defaults of 0 put the first
            // row at the top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The pending request fires once, when a playlist and a service are both present, and
            // is then cleared.
            if (refreshPending && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Parses as stopped, or else active on a different playlist. A stopped service
                // starts track 0, while a service already playing this playlist is left alone.
                if (audioService.isStopped() || audioService.isActive() && !samePlaylist) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * service's path for it.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the newly loaded playlist to the audio service, keeping the
    // service's current track selected when the playlists match.
    void syncPlaylists(Playlist loadedPlaylist) {
        // Nothing happens until both the service and a loaded playlist exist.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // Compared with the field playlist. When the service already holds an identical
                // one, no track is reselected and only the playback state is copied.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // The service is on another playlist, so it keeps that one and the loaded
                    // playlist is not handed over.
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // The service's own index is kept while it still points at the current item.
                    // Otherwise the current item is looked up in the loaded playlist, first as an
                    // item and then by URI. Example: index 2 now holds a different item and the
                    // current item is found at 5, so the loaded playlist selects 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or any out-of-range index, leaves the loaded playlist's
                    // selection as it was.
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                loadedPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist, so the loaded one becomes the
            // service's. Player type 3 is the value this activity uses in every service request.
            audioService.setPlaylist(loadedPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * Stops the blink timer and forces the time text visible, so a blink that ended mid-cycle does
     * not leave the time hidden.
     */
    void resumePositionUpdater() {
        if (positionUpdater != null && currentTimeView != null) {
            positionUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looked up again because onStop clears the field.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Starts the blink timer; resumePositionUpdater stops it.
     */
    void pausePositionUpdater() {
        if (positionUpdater != null) {
            positionUpdater.start();
        }
    }

    /**
     * Item ids are adapter positions, as set in onCreateContextMenu; listOffset turns them into
     * playlist indices, and the group id picks the action. An id of -1 or an unhandled group goes
     * to the superclass. Every handled group returns true, even when its action did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int result = item.getItemId();
        boolean contextItemResult = (result != -1);
        if (contextItemResult) {
            Intent intent;
            result += listOffset;
            switch (item.getGroupId()) {
            // Ringtone, notification and alarm groups run only while their switch is on, matching
            // the entries the menu offered.
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(result, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setAsRingtone(result, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setAsRingtone(result, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Shares a plain-text description of the item; when formatNowPlaying gives
                // nothing, the app title is used instead.
                if (shareEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(result);
                        if (audioItem != null) {
                            String nowPlaying = formatNowPlaying(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(result);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        trackInfoItem = audioItem;
                        // Dialog 3 is the progress dialog; onPrepareDialog starts the lookup for
                        // trackInfoItem.
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(result);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        // The third argument is true here and false in group 12, matching the
                        // AUTOPLAY extra of each fallback intent. Without a bound cache service,
                        // the request goes to AudioCacheService as a DOWNLOAD intent.
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                        } else {
                            intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        Analytics.trackEvent("Radio",
                                "Play",
                                "Radio32328");
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(result);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                        } else {
                            intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(result);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both start the item and log the same analytics event.
                playTrack(result);
                Analytics.trackEvent("Radio",
                        "Play",
                        "Radio32328");
                break;
            case 15:
                playTrack(result);
                Analytics.trackEvent("Radio",
                        "Play",
                        "Radio32328");
                break;
            case 16:
                // Pause and stop act only when the row is the current track of the playlist the
                // service holds, so a menu on another row cannot pause the playing one.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(result)) {
                    audioService.setPlayerType(3);
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(result)) {
                    audioService.setPlayerType(3);
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                break;
            // Resets progress to zero. The service's current track is also seeked to 0, while any
            // other track only has its cached progress cleared.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(result)) {
                        // Stop the current track before resetting its cached progress.
                        audioService.setPlayerType(3);
                        audioService.setResumePending(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(result), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(result), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    // The list is redrawn only when some progress was reset.
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached file through the bound service, or with a DELETE intent when
                // none is bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(result);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteAudio(audioItem.getUri());
                        } else {
                            intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                contextItemResult = super.onContextItemSelected(item);
                break;
            }
        } else {
            contextItemResult = super.onContextItemSelected(item);
        }
        return contextItemResult;
    }

    /**
     * Builds the screen, then gets the playlist in one of three ways. While the manager is busy,
     * it arrives later by broadcast. An expandable playlist is loaded from the saved file. Any
     * other playlist is built from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // An inflated id of -1 leaves the layout's own root id, so the controls keep their ids
        // from radio_controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parse("#1c1c1c"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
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
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        // Resolved only once, so a value set earlier is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, cacheHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(),
                    R.drawable.radio32328_background_image);
        }

        boolean trackInfoPending;
        // Track info counts as pending when a lookup item was saved or the dialog was showing;
        // either case changes the maximum age passed to loadPlaylist below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restores the title text, including an empty or placeholder title.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // Cleared on every create, so a recreated activity does not auto-start track 0.
        refreshPending = false;

        // The manager is idle, so the playlist source is decided here.
        if (!Radio32328_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio32328_track_types,
                    R.array.Radio32328_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to a day old unless track info is being restored.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // Parallel resource arrays give each track's file, title, description and type by
                // index; repeat starts OFF.
                playlist = new PlaylistBuilder(this)
                        .setId("Radio32328/radio_playlist_269580_214224_32328")
                        .setTracks(this,
                                R.array.Radio32328_track_files,
                                R.array.Radio32328_track_titles,
                                R.array.Radio32328_track_descriptions,
                                R.array.Radio32328_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // After recreation the restored flags are kept; only a fresh create while the manager
            // is busy computes them here.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio32328_track_types,
                            R.array.Radio32328_track_files);
            }
            // If no refresh item exists yet, the spinner request is remembered until the options
            // menu creates it.
            if (Radio32328_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ThemeApplier.apply(this);

        // Cache the current rotation value.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotationValue = display.getRotation();
        }
    }

    /**
     * Offers track info only when the row has an item, plus the switched-on ringtone,
     * notification, alarm and share entries. Each entry's id is the adapter position, which
     * onContextItemSelected offsets.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Example: listOffset 0 and a long press on the fourth row gives index 3.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Only offer to set the ringtone on devices with phone service.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, dialog 2 shows track details, and dialog 3 is an
     * indeterminate progress dialog shown while details load; onPrepareDialog fills in their
     * contents.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio32328OkListener(this))
                .setOnCancelListener(new Radio32328CancelListener(this));
            dialog = builder.create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio32328CancelTrackInfoListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Stores the refresh item for the spinner methods; a spinner requested before the menu existed
     * is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = ((ShareActionProvider) item.getActionProvider());
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonMenu(inflater, menu);
        // showRefreshProgress clears refreshInProgress here, because the refresh item now exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info lookup and drops the service reference and the background
     * image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService tempService = audioService;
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
    protected void onListItemClick(ListView parent, View v, int position, long id) {

        // A negative index is ignored; otherwise the row's track plays and an analytics event is
        // logged.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio",
                    "Play",
                    "Radio32328");
        }
        super.onListItemClick(parent, v, position, id);
    }

    /**
     * A false result means not handled here, so the item goes to ActionBarHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.share:
            startActivity(createShareIntent());
            break;
        case R.id.refresh:
            // The scroll position is saved first so refreshList can restore it when the expanded
            // playlist arrives.
            savePlaybackPosition();
            expandPlaylist();
            Analytics.trackEvent("Radio",
                    "Refresh",
                    "Radio32328");
            Analytics.logEvent("Radio", "Refresh", null);
            break;
        // After changing the mode, result is set false, so ActionBarHelper and the superclass also
        // see the item.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;
        // Repeat changes need a playlist; without one the item falls through like an unhandled
        // one.
        case R.id.repeat_mode_off:
            result = false;
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            result = false;
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            result = false;
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService currentService = audioService;
            }
            // The toast appears whether or not there is a playlist.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        default:
            result = false;
            break;
        }
        if (!result) {
            if (!ActionBarHelper.handleMenuItem(this, item)) {
                result = super.onOptionsItemSelected(item);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The saved list position and playlist state are read back by refreshList.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is filled only while it is showing. Dialog 3 starts a background lookup for
     * trackInfoItem, and dialog 0 is prepared by DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View labelView;
                View lineView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // The title row always shows, using the track_has_no_title text when the title
                    // is empty.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                labelView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, divider and text only when non-empty;
                // otherwise all three are GONE, so no empty row remains.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                labelView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Queued on the scroll view, so the task runs after this method returns
                        // rather than during preparation.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio32328ScrollTask(this, scrollView));
                        }
                    }
                } else {
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // trackInfoTask keeps the running lookup so onDestroy can cancel it; each callback
            // gets the item the lookup is for.
            AudioItem thisItem = trackInfoItem;
            if (thisItem != null) {
                // Live streams are queried by URI with AssetFileTask.
                if (thisItem.getTrackType().isLiveStream()) {
                    trackInfoItem = thisItem;
                    Radio32328StreamInfoCallback callback = new Radio32328StreamInfoCallback(this, thisItem);
                    AssetFileTask task = new AssetFileTask(callback);
                    trackInfoTask = task;
                    task.execute(thisItem.getUri());
                } else {
                    trackInfoItem = thisItem;
                    Radio32328TrackInfoCallback callback = new Radio32328TrackInfoCallback(this, thisItem);
                    // Assets are opened from the APK with the playlist folder as prefix: folder
                    // radio and URI a.mp3 give radio/a.mp3, and a null or empty folder leaves the
                    // URI alone.
                    if (thisItem.isAsset()) {
                        AssetTrackInfoLoader task = new AssetTrackInfoLoader(callback);
                        trackInfoTask = task;
                        try {
                            String assetFilename = thisItem.getUri();
                            String playlistPath = playlist != null ? playlist.getFolder() : null;
                            if (playlistPath != null && !"".equals(playlistPath)) {
                                assetFilename = playlistPath + "/" + assetFilename;
                            }
                            task.execute(getAssets().openFd(assetFilename));
                        } catch (IOException e) {
                            // A missing asset clears the lookup state and posts an error task to
                            // the handler instead of reporting during dialog preparation.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio32328TrackInfoErrorTask(this, thisItem));
                            }
                        }
                    } else {
                        AudioInfoLoader task = new AudioInfoLoader(callback);
                        trackInfoTask = task;
                        task.execute(thisItem.getUri());
                    }
                }
            } else {
                // No item to look up, so a toast is posted and the failure is logged.
                if (handler != null) {
                    handler.post(new Radio32328UnableToastTask(this));
                }
                Analytics.logEvent("Radio",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepare(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable list, a finished expansion is requested again, and a saved playlist is
     * reloaded with a 24-hour maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio32328_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then cleared, so a later resume does not jump back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Called when the activity is recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys here must match those read in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is captured only while the dialog shows; otherwise no TrackInfoScrollY
        // is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        // A spinner still waiting for the menu is stored under StartProgressWhenActionReady and
        // restored into refreshInProgress.
        bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and registers the three receivers. Each step is skipped when already
     * done, so a repeated start neither binds twice nor registers a receiver twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // Player type 3 matches the type this activity sets on the service everywhere else.
            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio32328$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio32328$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio32328$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // While audioService is still null, this call changes nothing.
        updatePlaybackUi();
        Analytics.start(this, "Radio");
    }

    /**
     * Saves an expandable playlist, cancels the download task, unbinds, unregisters the receivers
     * and drops cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Do not save the playlist while a save is already in progress.
        if (playlistExpandable && !Radio32328_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }

        // Also covers a bind still in progress, since serviceBinding is set before bindService.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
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
        // Cleared views are looked up again by setTrackTitle and resetSeekBar on next use.
        trackTitleView = null;
        seekBar = null;
        // Removes any spinner and clears the pending-spinner flag.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.stop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService tempService = audioService;
    }

    // Handles the playback buttons and the shuffle/repeat indicators.
    @Override
    public void onClick(View source) {
        // A null view is ignored; each case below matches a control id.
        if (source == null) {
            return;
        }
        switch (source.getId()) {
        case R.id.play:
            if (audioService != null) {
                // Play hands this playlist to the service and starts its current index, or index 0
                // when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX",
                        (playlist != null ? playlist.getCurrentIndex() : 0));
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 3);
                startService(intent);
                Analytics.trackEvent("Radio",
                        "Play",
                        "Radio32328");
            }
            break;
        case R.id.pause:
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
            }
            break;
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }
            break;
        case R.id.prev:
            // Let the service change tracks when it plays this playlist;
            // otherwise just move the selection in the list.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
        case R.id.next:
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
        // Toggles between sequential and shuffle, depending on getShuffleMode, with an English
        // toast.
        case R.id.indicator_shuffle_box:
            if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
                setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
            break;
        case R.id.indicator_repeat_box:
            RepeatMode repeatMode = RepeatMode.OFF;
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
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Applies the mode to this activity's playlist and the service's playlist when present, stores
     * its name under PLAYLIST_MODE, and shows statusMessage if it is non-empty.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String statusMessage) {
        // Update both this activity's playlist and the service's playlist,
        // and remember the mode in the preferences.
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(shuffleMode);
        }
        SharedPreferences settings = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * Updates the service, the playlist and the REPEAT_MODE preference, in that order and each
     * only when present, then shows statusMessage if it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences settings = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * Null or empty messages are ignored; one toast is reused, so the newest text replaces the
     * old.
     */
    private void showToast(String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when show is true and the service holds this playlist;
     * otherwise play shows. When both buttons exist, exactly one ends up visible.
     */
    void updatePlayPauseButtons(boolean show) {
        show = (show &&
                isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects the index, then asks the service to play it from this playlist. An adapter must
     * exist, since the item is read from it. Nothing more happens when the row has no item or the
     * service is not bound.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                audioService.setResumePending(false);
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing trackTitleView makes updatePlaybackUi take the title from the service,
                // because it sets the title only while that reference is null.
                trackTitleView = null;
                // When not bound yet, binds with the same intent and leaves the UI update to the
                // connection.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Looks the time view up lazily; without it, nothing is updated.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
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
     * statusText is updated even without a view, so the title is saved with the instance state.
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

    // Asks Radio32328_PlaylistManager to expand the playlist; the result
    // arrives through the playlist manager broadcast receiver.
    final void expandPlaylist() {
        // Puts a playlist holding only the id, load mode and modes into the manager's static slot.
        // The request carries the resource array ids, the file name and SAVE_AFTER_EXPANDING. The
        // result arrives as a PLAYLIST_EXPANDED broadcast.
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Radio32328_PlaylistManager.class);
        Playlist originalPlaylist = new PlaylistBuilder(this)
                .setId("Radio32328/radio_playlist_269580_214224_32328")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(getClass().getName())
                .build();
        if (originalPlaylist != null) {
            Radio32328_PlaylistManager.setCurrentPlaylist(originalPlaylist);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio32328_track_files);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio32328_track_titles);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio32328_track_descriptions);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio32328_track_types);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                    "Radio32328_playlist.json");
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns nothing, the list is redrawn from the current playlist
            // instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshList(listView);
        }
    }

    /**
     * Returns PlaylistMode.SEQUENTIAL in every case, because the local starts non-null and the
     * fallbacks below are not taken.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = PlaylistMode.SEQUENTIAL;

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
     * Stores the first visible row and its pixel offset: row 7 scrolled 20 pixels off the top
     * gives listIndex 7 and listTop -20, which refreshList restores with setSelectionFromTop. With
     * a playlist, it also stores the playback state name and the current index.
     */
    private void savePlaybackPosition() {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        int currentListOffset;
        int currentListTop;
        View firstView;

        currentListOffset = getListView().getFirstVisiblePosition();
        firstView = getListView().getChildAt(0);
        currentListTop = (firstView == null ? 0 : firstView.getTop());

        settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentListOffset);
                editor.putInt("listTop", currentListTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the bound service holds a playlist that isSamePlaylist matches, whether or not
     * audio is playing.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Assumes a phone when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
     * phone service.
     */
    private boolean hasPhoneService() {
        boolean hasPhoneService = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasPhoneService = false;
            }
        }
        return hasPhoneService;
    }

    /**
     * The text comes from the active service's now-playing text (never the no_track placeholder)
     * plus any shareable URI. Otherwise it comes from this playlist's current item, and finally
     * from the app title. The result is always a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = formatNowPlaying(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    // Shows the progress spinner on the refresh action, or remembers to show
    // it once the action exists.
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Also clears the flag, so a pending spinner request is dropped.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Acts only when the service holds this playlist: refreshes title, elapsed time and buttons,
     * and schedules the one-second updater while playing.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // Schedule the next time update in one second.
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(seekBarUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The current playlist goes into the manager's static slot before the SAVE request, since the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Radio32328.PlaylistManager.action.SAVE", null,
                this,
                Radio32328_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Radio32328_playlist.json");
        Radio32328_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
