/*
 * Runs a list screen for one fixed audio playlist and its playback controls. onStart binds
 * AudioService through playerConnection and registers three receivers; onStop saves, unbinds and
 * unregisters them, so broadcasts reach the screen only between those calls. The playlist is
 * either built at once from resource arrays or delivered later by Audio29075_PlaylistManager,
 * whose receiver installs it with attachPlaylist and refreshList. List clicks, buttons and menus
 * start AudioService or AudioCacheService with intents, or call the bound services directly.
 * Shuffle and repeat modes persist in shared preferences and are pushed to both the activity's
 * playlist and the service.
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

public class Audio29075
        extends SherlockListActivity
        implements View.OnClickListener
{

    /**
     * Each receiver is non-null only from onStart to onStop. The null checks in onStart keep a
     * second registration from happening.
     */
    private Audio29075$AudioServiceReceiver audioServiceReceiver;
    private Audio29075$PlaylistManagerReceiver playlistReceiver;
    private Audio29075$SetRingtoneReceiver ringtoneReceiver;

    /**
     * The playlist shown in the list. It is null until built or delivered, and the playlist
     * receiver replaces it whole.
     */
    Playlist playlist;
    /**
     * -1 means unset. onCreate fills it from ActionBarHelper.getThemeId, and it is passed to the
     * ActionBarHelper theming and title calls.
     */
    int playerType = -1;
    /**
     * The bound playback service. onDestroy sets it back to null, and most callers test it before
     * use.
     */
    AudioService audioService;
    /**
     * The bound cache service. When it is null, the download and delete actions start
     * AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    /**
     * onStop cancels it and sets it to null.
     */
    private android.os.AsyncTask<?, ?, ?> loadTask;

    private View trackInfoView;
    /**
     * Saved and restored under STATE_SHOWING_TRACK_INFO. onPrepareDialog fills dialog 2 only while
     * it is true.
     */
    boolean showingTrackInfo = false;
    /**
     * Contents of the track info dialog, each saved under its STATE_TRACK_INFO_* key and shown by
     * onPrepareDialog only when non-empty.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
            trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;

    private ImageView backgroundImage;
    SeekBar seekBar;
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton, pauseButton;
    private PlayerType streamMode = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no_track string,
     * and it is saved under STATE_STATUS_TEXT.
     */
    String statusText;

    /**
     * bindingInProgress is set before each bindService call. onStart skips binding while either
     * flag is true, and onStop clears both after unbinding.
     */
    boolean serviceBound = false, cacheBound = false;
    /**
     * Keeps the refresh menu item. onCreate sets it true only for an expandable playlist.
     */
    private boolean needRefreshAction = false;
    private boolean bindingInProgress = false;
    private boolean playlistExpandable = false;
    /**
     * When true, the next refreshList with a bound service may start track 0 and then clears it.
     * onCreate also clears it.
     */
    boolean pendingPlaylistSync = false;
    /**
     * Each flag gates both its context menu entry and the matching action in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;

    /**
     * The refresh menu item, or null when the menu has none. showExpandingProgress swaps its
     * action view for the progress layout.
     */
    private MenuItem refreshItem;
    /**
     * Records that the spinner should show while no refresh item exists yet. onCreateOptionsMenu
     * shows it once the item is found.
     */
    private boolean progressPending;
    boolean blinkVisible = false;
    /**
     * The item whose info dialog 3 fetches. It is saved under STATE_GETTING_TRACK_INFO, so a
     * recreated activity can resume the lookup.
     */
    AudioItem pendingTrackItem;
    CacheStore pendingTask;
    /**
     * Taken in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    TrackInfoTask3 trackInfoTask;

    private final Handler handler = new Handler();
    /**
     * Runs BlinkRunnableAlt2 for this activity. It is started while paused and stopped by
     * showTimeCurrentView.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt2(this));
    /**
     * Static, so all instances share it; isInitialDisplay returns it.
     */
    private static boolean initialDisplayFlag = true;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int lastRotation = -1;

    private static com.dalvitix.dev4.Igboaudiobible.HomeAsUpPolicy actionBarHelper =
            new HomeAsUpPolicy();

    /**
     * The AudioService binding. Both bindService calls use it, and onStop passes it to
     * unbindService.
     */
    private ServiceConnection playerConnection =
            new PlaybackServiceConnectionAlt(this);
    private ServiceConnection cacheConnection =
            new CacheServiceConnectionAlt3(this);
    /**
     * refreshSeekBar posts it on the seek bar 1000 ms ahead, only while playing.
     */
    Runnable progressUpdater = new ProgressUpdaterAlt(this);

    /**
     * onRetainNonConfigurationInstance sets it true and onPause sets it false.
     */
    private boolean retainingConfig;
    /**
     * Added to a list position to get the playlist index in click and context-menu handling.
     */
    private int listOffset;

    /**
     * Lets the receivers format milliseconds through TimeFormatter.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the R.string.listening_to text for an item. When the title is non-empty, the
     * non-empty artist, album and year follow it in parentheses, comma-separated in that order,
     * and the URI is appended when hasShareableUri() holds. When the title is empty, the URI alone
     * is used. For example, title "Song", no artist, album "Artist" and year "2001" give
     * "Song (Artist, 2001)". A null item, or one with all of these empty, returns an empty string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlayingText = "";

        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                nowPlayingText = item.getUri();
                if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = item.getUri();
                }
            } else {
                String nowPlayingAlbum = item.getArtist(),
                        nowPlayingArtist = item.getAlbum(),
                        nowPlayingYear = item.getYear();
                boolean hasAlbum = nowPlayingAlbum != null
                        && nowPlayingAlbum.length() > 0;
                boolean hasArtist = nowPlayingArtist != null
                        && nowPlayingArtist.length() > 0;
                boolean hasYear = nowPlayingYear != null
                        && nowPlayingYear.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += nowPlayingAlbum;
                        if (hasArtist)
                            nowPlayingText += ", " + nowPlayingArtist;
                        if (hasYear)
                            nowPlayingText += ", " + nowPlayingYear;
                    } else if (hasArtist) {
                        nowPlayingText += nowPlayingArtist;
                        if (hasYear)
                            nowPlayingText += ", " + nowPlayingYear;
                    } else if (hasYear) {
                        nowPlayingText += nowPlayingYear;
                    }
                    nowPlayingText += ")";
                }
                // The title is non-empty on this path, so the separating space is always added
                // before the URI.
                if (item.hasShareableUri()) {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += item.getUri();
                }
            }
        }

        // The text is wrapped in listening_to only when non-empty, so a null or blank item yields
        // "" and each caller supplies its own fallback.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Checks run in a fixed order: external storage is mounted, a playlist exists, isValidIndex
     * accepts the index, the item is not a live stream, and, for TYPE_RINGTONE only, the phone
     * check passes. The first failing check shows its toast and stops. Only when all checks pass is
     * SetRingtoneService started. getSoundTypeName throws for any other type, so only the three
     * RingtoneManager types may be passed.
     */
    private void setItemAsSound(int whichItem, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                // An index that isValidIndex rejects leaves selectedItem null and ends in the
                // "could not get selected item" toast.
                if (playlist.isValidIndex(whichItem)) {
                    // getItem is reached only for an index isValidIndex accepts.
                    selectedItem = playlist.getItem(whichItem);
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // isPhoneIdle is false only when the device's phone type is NONE, so such
                        // a device is refused a ringtone. Notification and alarm sounds skip this
                        // check.
                        if (!isPhoneIdle() &&
                                ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The service receives the item, the playlist folder and the sound
                            // type. SetRingtoneReceiver listens for its RINGTONE_SET and ERROR
                            // broadcasts.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM",
                                    selectedItem);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for Audio29075_playlist.json and passes maxAge as
     * MAX_AGE_MILLISECS; callers pass 86400000 (one day) or 0. The playlist receiver handles the
     * LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.action.LOAD", null, this,
                Audio29075_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Audio29075_playlist.json");
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The first call creates the PlaylistAdapter, and later calls only swap its playlist, so one
     * adapter serves the whole activity. It then restores the scroll saved by saveListPosition.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29075);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Both keys default to 0, so a first run starts at the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Do we need to start playing a new track from the playlist?
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                // Track 0 is started when isStopped() holds, or when isPaused() holds and the
                // service's playlist fails playlist.isSamePlaylist. The flag is cleared either way,
                // so this runs at most once each time it is set.
                boolean isInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isInPlaylist)) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    // Lets the receivers refresh the list
    static void refreshListView(Audio29075 activity, ListView listView) {
        activity.refreshList(listView);
    }

    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, redraws the
     * indicator, and stores the mode name under PLAYLIST_MODE, which getPlaylistMode reads back.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {

        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            // Every SHUFFLE call reshuffles with shuffle(), even when the mode was already SHUFFLE.
            if (mode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist playerPlaylist = null;

        if (audioService != null) {
            playerPlaylist = audioService.getPlaylist();
        }
        if (playerPlaylist != null) {
            playerPlaylist.setPlaylistMode(mode);
            // The service's copy is reshuffled only when hasSameOrder fails against the freshly
            // shuffled activity playlist, or when there is no activity playlist.
            if (mode == PlaylistMode.SHUFFLE &&
                    (playlist != null ? !playerPlaylist.hasSameOrder(playlist) : true)) {
                playerPlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences preferences = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }

        // The options menu passes null, so only taps on the indicator boxes show a toast.
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * An unmatched mode falls back to the off icon, as OFF does.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, this sets the mode on the service itself, not on the service's
     * playlist. It then stores the name under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        SharedPreferences preferences = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * Creates one Toast on first use and then only changes its text and shows it again, so rapid
     * taps replace the message instead of stacking toasts.
     */
    private void showToast(String text) {
        if (text != null  && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Pause shows only when playing is true and the service holds this playlist; otherwise play
     * shows. Both buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playingPlaylist = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given URI has been downloaded into the audio cache
    static boolean isCached(Audio29075 activity, String uri) {
        // Needs a bound cache service and a non-empty URI. Only the existence of the file at
        // cacheService.getFilePath(uri) is checked.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks trackPosition as current, hands this playlist to the service, and starts its play
     * action with that index. The item comes from the list adapter, so getListAdapter() must be
     * non-null and the position must be an adapter position.
     */
    private void playTrack(int trackPosition) {

        // Set the current track position to the newly selected track
        if (playlist != null) {
            playlist.setCurrentIndex(trackPosition);
        }

        // Get a reference to the item
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackPosition);

        // Without a bound service nothing plays, though the playlist's current index has already
        // moved.
        if (audioItem != null && audioService != null) {

            // Start playing the new track
            audioService.setPlaylist(playlist);

            audioService.setPlayerType(0);
            audioService.setResumePending(false);

            Intent startIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            startIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", trackPosition);
            startService(startIntent);
            // Nulling the view makes the next refreshSeekBar set the title from the service's
            // getNowPlayingText() again.
            trackTitleView = null;

            // If necessary, rebind to audioService
            if (!serviceBound) {
                bindingInProgress = true;
                // Binds with the play intent. bindingInProgress makes onStop unbind it even before
                // the connection completes.
                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Gives the service the given playlist while keeping its current track. If the service has no
     * playlist, the new one is attached directly. Otherwise, when isIdentical fails for the
     * activity's playlist and isSamePlaylist(playlistToAttach) holds, the current index comes from
     * the service's playlist if its item there matches the service's current item. Failing that,
     * that item is looked up in the new playlist, first as an item and then by its URI. If
     * isSamePlaylist(playlistToAttach) fails, the
     * method returns without attaching anything.
     */
    static void attachPlaylist(Audio29075 activity, Playlist playlistToAttach) {
        if (activity.audioService != null && playlistToAttach != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isIdentical(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlistToAttach)) {
                        return;
                    }
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 ||
                            !AudioItem.isSame(
                                    servicePlaylist.getItem(currentTrackIndex),
                                    activity.audioService.getCurrentItem())) {
                        currentTrackIndex = -1;
                        AudioItem nowPlayingItem = activity.audioService.getCurrentItem();
                        if (nowPlayingItem != null) {
                            currentTrackIndex = playlistToAttach.indexOf(nowPlayingItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = playlistToAttach.indexOfUri(nowPlayingItem.getUri());
                            }
                        }
                    }
                    // Only an index that isValidIndex accepts is applied. An unmatched track leaves
                    // the new playlist's position as it was.
                    if (playlistToAttach.isValidIndex(currentTrackIndex))
                        playlistToAttach.setCurrentIndex(currentTrackIndex);
                }
                // Copies the service's state onto the new playlist, so it carries the
                // service's current state before being attached.
                playlistToAttach.setPlaybackState(activity.audioService.getState());
            }
            // Reached whenever the service is bound and the playlist non-null, including when the
            // service had no playlist or isIdentical held.
            activity.audioService.setPlaylist(playlistToAttach);
            activity.audioService.setPlayerType(0);
        }
    }

    // Lets the receivers switch the play and pause buttons
    static void setPlayPauseButtons(Audio29075 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Looks up time_total on first use and caches it. A layout without it is ignored.
     */
    private void setTotalTimeText(String timeText) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null)
            timeTotalView.setText(timeText);
    }

    /**
     * Maps a RingtoneManager type to the display string used in the setItemAsSound toasts.
     */
    private String getSoundTypeName(int soundTypeId) {
        String soundTypeName = null;

        switch (soundTypeId) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundTypeId);
        }

        return soundTypeName;
    }

    /**
     * Looks up time_current on first use. showTimeCurrentView depends on this lookup having run.
     */
    private void setCurrentTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
            timeCurrentView.setText(timeText);
    }

    // Lets the receivers set the current time text
    static void setCurrentTime(Audio29075 activity, String timeText) {
        activity.setCurrentTimeText(timeText);
    }

    /**
     * statusText is updated even when the view is missing, so it always holds the last requested
     * title for saving and for the receivers' no_track checks.
     */
    final void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist with the fixed id and the stored modes but no tracks, and makes it the
     * manager's current playlist. The manager is then asked to fill it from the four track
     * resource arrays and save it as Audio29075_playlist.json. The spinner stays until the
     * playlist receiver handles EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Audio29075_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Audio29075/playlist_269580_214224_29075")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
        // A null build shows the failure toast and redraws the list with the current playlist.
        if (newPlaylist != null) {
            Audio29075_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio29075_track_files);
            intent.putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio29075_track_titles);
            intent.putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio29075_track_descriptions);
            intent.putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio29075_track_types);
            intent.putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio29075_playlist.json");
            intent.putExtra(
                    "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showExpandingProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * When preferences are available, the stored name wins, with OFF as the default. The playlist
     * and service fallbacks apply only when getSharedPreferences returns null. valueOf throws if
     * the stored text is not a RepeatMode name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same rule as getRepeatMode, with PLAYLIST_MODE and a default of SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences preferences = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = PlaylistMode.valueOf(preferences.getString(
                    "PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top. For example, row 12 scrolled
     * 30 px above the top gives listIndex 12 and listTop -30, which refreshList passes to
     * setSelectionFromTop. With a playlist, it also writes the playback state name and current
     * index.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * True only while the service is bound and its playlist passes playlist.isSamePlaylist. The
     * service receiver ignores every broadcast when this is false.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Stops progressTimer and shows the time label. It does nothing until setCurrentTimeText has
     * looked up timeCurrentView.
     */
    static void showTimeCurrentView(Audio29075 activity) {
        if (activity.progressTimer != null && activity.timeCurrentView != null) {
            activity.progressTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only when TelephonyManager reports PHONE_TYPE_NONE. The call state isn't read,
     * and a missing TelephonyManager counts as true.
     */
    private boolean isPhoneIdle() {
        boolean phoneIsIdle = true;

        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            phoneIsIdle = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }

        return phoneIsIdle;
    }

    /**
     * Prefers the service's title when isPrepared() holds, skipping the no_track placeholder and
     * appending the URI when the item hasShareableUri(). Next comes the playlist's current item
     * when the current index isn't -1.
     * Otherwise a line naming the player from ActionBarHelper is used. Always returns a plain-text
     * ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        Intent shareIntent;
        String nowPlayingText = "";

        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0)
                if (!trackTitle.equals(getString(R.string.no_track)))
                    nowPlayingText = getString(R.string.listening_to, trackTitle);
            // When the service's title was empty or was no_track, the share text becomes the
            // shareable URI alone.
            AudioItem item;
            item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasShareableUri()) {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += item.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                nowPlayingText = getNowPlayingText(item);
            }
        }
        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, playerType));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;
    }

    /**
     * With a refresh item, its view becomes the indeterminate progress layout. Without one,
     * progressPending defers this until onCreateOptionsMenu.
     */
    private void showExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looks up the seek bar if none is cached, zeroes it and sets the time text to 0:00.
     */
    static void resetSeekBar(Audio29075 activity) {
        if (activity.seekBar == null)
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * Also clears progressPending, so a later menu build doesn't bring the spinner back.
     */
    final void hideExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Re-finds the seek bar on every call. It is enabled only while the service plays this
     * activity's playlist. The max and the total label both use getDuration(), and the progress
     * uses getPosition(); -1 from either shows 0:00. progressUpdater is posted 1000 ms later only
     * while isPlaying() holds. A new
     * change listener is attached on each call.
     */
    final void refreshSeekBar() {
        // Get the SeekBar and update as appropriate
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // See if we're currently streaming something
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // Tell the activity to show what we're now streaming
                // to the user
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view is cached, as
                    // after playTrack or onStop.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    // Initialize the SeekBar
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTimeText(TimeFormatter.format(totalDuration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Update the seek bar again in a second
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }
                // Listen for the user moving the SeekBar
                seekBar.setOnSeekBarChangeListener(new SeekBar_OnSeekBarChangeListener(this));
                // Set up the Play and Pause buttons correctly
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Makes this playlist the manager's current playlist before starting SAVE for
     * Audio29075_playlist.json. The receiver ignores PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.action.SAVE", null,
                this, Audio29075_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Audio29075_playlist.json");

        Audio29075_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressTimer(Audio29075 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * Reads both modes through the preference getters and redraws both indicators.
     */
    static void refreshIndicators(Audio29075 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio29075 activity) {
        activity.playTrack(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two indicator boxes. A null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play always hands this playlist to the service and starts at its current
                        // index, or at 0 when there is no playlist.
                        audioService.setPlaylist(playlist);

                        audioService.setPlayerType(0);
                        Intent startIntent = new Intent(audioService.getPlayAction(), null,
                                this, audioService.getClass());
                        startIntent.putExtra(
                                "com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        startIntent.putExtra(
                                "com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE",
                                0);
                        startService(startIntent);
                        Analytics.trackEvent("Audio", "Play", "Audio29075");
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;
                case R.id.prev:
                    // When the service is unbound or on another playlist, prev and next only move
                    // this playlist's cursor and redraw the rows; nothing plays.
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null,
                                this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null,
                                this, audioService.getClass()));
                    } else {
                        if (playlist != null) {
                            playlist.moveToNext(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    PlaylistMode playlistMode = getPlaylistMode();
                    // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                    if (playlistMode == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                case R.id.indicator_repeat_box:
                    RepeatMode repeatMode = getRepeatMode();
                    // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
    }

    /**
     * The group id picks the action and the item id carries the list position. Every recognised
     * group returns true even when its flag or a null check blocks the action. An unmatched group,
     * or an item id of -1, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;

        int whichItem = menuItem.getItemId();
        if (whichItem != -1) {
            int itemGroupId = menuItem.getGroupId();
            // Turns the list position into the playlist index, the same index onCreateContextMenu
            // checked with isValidIndex.
            whichItem += listOffset;
            switch (itemGroupId) {
                case 1: // Ringtone
                    if (ringtoneAllowed) {
                        setItemAsSound(whichItem, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2: // Notification sound
                    if (notificationAllowed) {
                        setItemAsSound(whichItem, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3: // Alarm sound
                    if (alarmAllowed) {
                        setItemAsSound(whichItem, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4: // Share
                    if (shareAllowed) {
                        AudioItem audioItem;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // A null item shows the error toast, and no share activity starts.
                            audioItem = playlist.getItem(whichItem);
                            if (audioItem != null) {
                                String nowPlayingText = getNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, playerType));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    handled = true;
                    break;
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(whichItem);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            // Dialog 3 is the progress dialog; its onPrepareDialog branch starts
                            // the lookup for pendingTrackItem.
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                // Acts only for a downloadable item that is not a live stream. The bound cache
                // service is called directly; otherwise a DOWNLOAD intent starts it. The third
                // argument to cacheService.downloadAudio matches the AUTOPLAY extra: true here,
                // false in case 12.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(whichItem);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio29075");
                        }
                    }
                    handled = true;
                    break;
                case 12: // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(whichItem);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Cancels an item's download. It needs the bound cache service and has no intent
                // fallback.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(whichItem);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14: // Play
                    playTrack(whichItem);
                    Analytics.trackEvent("Audio", "Play", "Audio29075");
                    handled = true;
                    break;
                case 15: // Play
                    playTrack(whichItem);
                    Analytics.trackEvent("Audio", "Play", "Audio29075");
                    handled = true;
                    break;
                case 16: // Pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service holds this playlist and the
                        // item is its current one. Other rows are ignored.
                        boolean playingActiveTrack =
                                playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(whichItem);
                        if (playingActiveTrack) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 17: // Stop
                    if (audioService != null && playlist != null) {
                        boolean playingActiveTrack =
                                playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(whichItem);
                        if (playingActiveTrack) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                // Resets an item's progress. A current track is also seeked to 0. Any other item
                // needs the cache service for its reset. The rows redraw only when one of these
                // ran.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean attachToPlaylist = false;
                        boolean playingActiveTrack =
                                playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(whichItem);
                        if (playingActiveTrack) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                                cacheService.setProgress(playlist.getItemUri(whichItem), 0);
                            attachToPlaylist = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(whichItem), 0);
                                attachToPlaylist = true;
                            }
                        }
                        if (attachToPlaylist) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                // The bound cache service deletes directly; otherwise a DELETE intent starts it
                // with the item's URI.
                case 19: // Delete from the cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(whichItem);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Inflates the controls, wires listeners and theming, and restores saved dialog and title
     * state. It then gets the playlist: built from resources when not expandable, requested from
     * the manager when expandable, or left to a manager operation already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Put in the music controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the music_controls layout gives its root view.
            stub.setInflatedId(View.NO_ID);
            View musicControls = stub.inflate();
            if (musicControls != null) {
                TextView textView = (TextView)musicControls.findViewById(R.id.track_title);
                if (textView != null) {
                    int trackTitleTextColor;
                    try {
                        // If ColorParser.parse throws IllegalArgumentException, the title keeps
                        // its default color.
                        trackTitleTextColor = ColorParser.parse("#bebebe");
                        textView.setTextColor(trackTitleTextColor);
                    } catch (IllegalArgumentException e) {
                        // Do nothing; just leave text color as is
                    }
                }
            } else {
                // Hide the stub
                stub.setVisibility(View.GONE);
            }
        }

        // Tie the buttons to their event handlers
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
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
            view.setOnClickListener(this);
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null)
            view.setOnClickListener(this);

        // Begin collecting analytics information
        Analytics.init((Context) this);

        if (playerType == -1)
            playerType = ActionBarHelper.getThemeId((Context) this);

        // Set up the activity
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, playerType);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        // Load the background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio29075_background_image);

        boolean startProgressUpdater = false;
        if (savedInstanceState != null) {
            // Get status text and set up the status display
            showingTrackInfo =
                    savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            pendingTrackItem =
                    savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            // True when a track info lookup or dialog was active. It only changes the age passed
            // to loadPlaylist below.
            startProgressUpdater = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle =
                    savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum =
                    savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist =
                    savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear =
                    savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast =
                    savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription =
                    savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null)
                setTrackTitle(statusText);
            // Set up progress if necessary
            progressPending =
                    savedInstanceState.getBoolean(STATE_PROGRESS_PENDING);
            // Refresh the action bar
            needRefreshAction =
                    savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            // Whether we can expand the playlist at all
            playlistExpandable =
                    savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }

        // Make sure we don't accidentally get out of sync with the player
        pendingPlaylistSync = false;

        // When the manager is already loading or expanding, no request is sent here, and playlist
        // stays null until the playlist receiver installs one.
        if (!Audio29075_PlaylistManager.isLoadingOrExpanding(this)) {
            // See what type of playlist we have, if any
            playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Audio29075_track_types,
                            R.array.Audio29075_track_files);
            // An expandable playlist is loaded with maxAge 0 while a track info dialog or lookup
            // was active, and with 86400000 ms (one day) otherwise. A fixed playlist is built at
            // once and shown. Since pendingPlaylistSync was just cleared, that refresh never
            // starts playback.
            if (playlistExpandable) {
                // Ask if we could refresh the playlist
                needRefreshAction = true;
                // Load the saved playlist
                loadPlaylist(
                        !showingTrackInfo && !startProgressUpdater ?
                                86400000L :
                                0L);
            } else {
                // Build the playlist from resource files
                playlist = new PlaylistBuilder(this)
                        .setId("Audio29075/playlist_269580_214224_29075")
                        .setTracks(this,
                                R.array.Audio29075_track_files,
                                R.array.Audio29075_track_titles,
                                R.array.Audio29075_track_descriptions,
                                R.array.Audio29075_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getClass().getName())
                        .build();
                // Populate the ListView
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Audio29075_track_types,
                                R.array.Audio29075_track_files);
                // On recreation these flags already came from saved state, so they are recomputed
                // only on a fresh start.
                needRefreshAction = playlistExpandable;
            }
            if (Audio29075_PlaylistManager.isExpanding(this)) {
                // Show that we're busy
                showExpandingProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ThemeApplier.apply(this);

        // Keep track of the last rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Item IDs are the raw list position; onContextItemSelected adds listOffset. Entries are added
     * only for a position isValidIndex accepts. Track info needs a non-null item, and the ringtone
     * entry also needs isPhoneIdle.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemId  = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(itemId)) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // Add the track info item
                    menu.add(6,
                            info.position,
                            0,
                            R.string.audio_context_menu_track_info);
                } else {
                    // A valid index whose item is null still gets the sound and share entries,
                    // under the generic menu title.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && isPhoneIdle()) {
                    menu.add(1,
                            info.position,
                            0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2,
                            info.position,
                            0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3,
                            info.position,
                            0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4,
                            info.position,
                            0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track info view, and 3 is the indeterminate
     * progress shown while info loads. Unmatched ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2: // Track info
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Audio29075_StreamTrackInfoOkListener(this))
                        .setOnCancelListener(new Audio29075_StreamTrackInfoCancelListener(this))
                        .create();
                break;
            case 3: // Getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio29075_AudioActivity_ProgressCancelListener2(this));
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
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider =
                        (ShareActionProvider)item.getActionProvider();
                // The cast needs the share item to declare a ShareActionProvider. Its intent is
                // built once here from the state at menu creation.
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(menuInflater, menu);

        // Without needRefreshAction, the refresh item is removed and refreshItem is null, so
        // showExpandingProgress only sets progressPending.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showExpandingProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info task and drops the references to the service and the
     * background drawables.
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

        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // An index made negative by listOffset is skipped. Otherwise the tapped row starts playing
        // at once.
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
            Analytics.trackEvent("Audio", "Play", "Audio29075");
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items handled here return true. Unhandled items go to ActionBarHelper.handleMenuItem and
     * then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        Intent intent;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio29075");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle entries leave handled false, so they also reach
            // ActionBarHelper.handleMenuItem and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Without a playlist, the repeat entries do nothing and stay unhandled.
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
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled ? handled :
                ActionBarHelper.handleMenuItem(this, item) ?
                        true : super.onOptionsItemSelected(item);

    }

    /**
     * Saves the list scroll and the playback index each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills the info view. The title falls back to track_has_no_title, and each of
     * artist, album, year, shoutcast and description shows its heading, divider and text only when
     * non-empty. Dialog 3 starts the lookup, and dialog 0 goes to DialogFactory.prepare.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }

                // Display the artist label and text if there is an artist

                View labelView;
                TextView trackDataView;
                boolean hasData;

                hasData = trackInfoArtist != null &&
                        trackInfoArtist.length() > 0;

                labelView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                trackDataView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (hasData) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (trackDataView != null) {
                        trackDataView.setText(trackInfoArtist);
                        trackDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (trackDataView != null)
                        trackDataView.setVisibility(View.GONE);
                }

                // Display the album label and text if there is an album

                hasData = trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0;

                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                trackDataView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (hasData) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (trackDataView != null) {
                        trackDataView.setText(trackInfoAlbum);
                        trackDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (trackDataView != null)
                        trackDataView.setVisibility(View.GONE);
                }

                // Display the year label and text if there is a year

                hasData = trackInfoYear != null &&
                        trackInfoYear.length() > 0;

                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                trackDataView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (hasData) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (trackDataView != null) {
                        trackDataView.setText(trackInfoYear);
                        trackDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (trackDataView != null)
                        trackDataView.setVisibility(View.GONE);
                }

                // Display the shoutcast label and text if there is a shoutcast

                hasData = trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0;

                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                trackDataView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (hasData) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (trackDataView != null) {
                        trackDataView.setText(trackInfoShoutcast);
                        trackDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (trackDataView != null)
                        trackDataView.setVisibility(View.GONE);
                }

                // Display the description label and text if there is a description

                hasData = trackInfoDescription != null &&
                        trackInfoDescription.length() > 0;

                labelView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                trackDataView = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (hasData) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (trackDataView != null) {
                        trackDataView.setText(trackInfoDescription);
                        trackDataView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (trackDataView != null)
                        trackDataView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Starts the asynchronous lookup for pendingTrackItem. For other than a live stream,
            // isAsset() chooses between an asset file descriptor and a lookup by URI. For a live
            // stream, AssetFileTask runs on the URI. A null item posts NoItemRunnable and logs an
            // analytics error instead.
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                boolean isLocal = !audioItem.getTrackType().isLiveStream();
                if (isLocal) {
                    TrackInfoResultCallback callback = new TrackInfoResultCallback(this, audioItem);
                    // Show progress dialog and start getting the track info
                    pendingTrackItem = audioItem;
                    if (audioItem.isAsset()) {
                        // trackInfoTask is set before execute, so onDestroy can cancel the task.
                        AssetTrackInfoLoader trackInfoTask2 = new AssetTrackInfoLoader(callback);
                        trackInfoTask = trackInfoTask2;
                        try {
                            String filename = audioItem.getUri();
                            // playlist may still be loading here. A non-empty folder is prefixed:
                            // folder "Audio" and file "a.mp3" give "Audio/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder))
                                filename = folder + "/" + filename;
                            AssetFileDescriptor fileDescriptor =
                                    getAssets().openFd(filename);
                            trackInfoTask2.execute(fileDescriptor);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Audio29075_TrackInfoErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        AudioInfoLoader trackInfoTask2 = new AudioInfoLoader(callback);
                        trackInfoTask = trackInfoTask2;
                        trackInfoTask2.execute(audioItem.getUri());
                    }
                } else {
                    pendingTrackItem = audioItem;
                    AssetFileTask task = new AssetFileTask(new StreamInfoDialogListener(this, audioItem));
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                }
            } else {
                if (handler != null) {
                    handler.post(new Audio29075_NoItemRunnable(this));
                }
                Analytics.logEvent("Audio",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }

        } else if (id == 0) {
            DialogFactory.prepare(dialog);
        }
    }

    /**
     * Each time the menu shows, checks the submenu entries that match the stored shuffle and
     * repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retc = true;

        // Set the checked item for shuffle mode
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                menuItem = subMenu.findItem(
                        mode == PlaylistMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off :
                                R.id.shuffle_mode_on);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }

        // Set the checked item for repeat mode
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int menuItemId = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }

        // retc is true, so the superclass result decides.
        return super.onPrepareOptionsMenu(menu) && retc;
    }

    /**
     * For an expandable playlist, syncs with the manager's stored status. EXPANDED runs
     * expandPlaylist again, SAVED reloads with a one-day max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            // Make sure our playlist is uptodate
            PlaylistStatus status = Audio29075_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the list state is taken here; onCreate already read the other keys from the same
        // bundle.
        listState = savedInstanceState.getParcelable(STATE_LISTSTATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state is also kept in the field, so an onResume in this same instance restores
        // it.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(STATE_LISTSTATE, listState);

        if (pendingTrackItem != null)
            savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrackItem);
        savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll position is read only while the info dialog shows. Otherwise no value is
        // written under STATE_TRACK_INFO_SCROLL_Y.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        savedInstanceState.putBoolean(STATE_PROGRESS_PENDING, progressPending);
        savedInstanceState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);

        savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the service and registers the three receivers, each step guarded so repeated starts
     * don't duplicate them, then refreshes the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), playerType);

        // Get our preferred stream mode
        streamMode = PodcastPreferences.getPlayerType(this);

        // Do we need to bind to an existing service?
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            // The START action with PLAYER_TYPE 0 is the bind intent. BIND_AUTO_CREATE creates the
            // service if it isn't running.
            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE",
                    0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Add the status receiver if necessary
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create the receiver
            audioServiceReceiver = new Audio29075$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        // Add the ringtone receiver if necessary
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create the receiver
            ringtoneReceiver = new Audio29075$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        // Add the playlist manager receiver if necessary
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29075.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Create the receiver
            playlistReceiver = new Audio29075$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        // If no service is connected yet, refreshSeekBar disables the bar.
        refreshSeekBar();

        Analytics.start(this, "Audio");
    }

    /**
     * Saves an expandable playlist unless the manager is saving or expanding, cancels loadTask,
     * unbinds, and unregisters every receiver. It then drops the cached views and hides the
     * spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Try to save the playlist
        if (playlistExpandable && !Audio29075_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // A pending bind counts too, so it is released with unbindService.
        if (serviceBound || bindingInProgress) {
            unbindService(playerConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the cached views makes the next setTrackTitle and refreshSeekBar look them up
        // again.
        trackTitleView = null;
        seekBar = null;

        hideExpandingProgress();

        ActivityTracker.onStop(this);

        // We're done collecting info
        Analytics.stop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Bundle keys shared by onSaveInstanceState, onCreate and onRestoreInstanceState. Renaming one
     * loses state saved under the old key.
     */
    protected static final String STATE_LISTSTATE = "listState";
    protected static final String STATE_PROGRESS_PENDING = "StartProgressWhenActionReady";
    protected static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    protected static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    protected static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    protected static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    protected static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    protected static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    protected static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    protected static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    protected static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    protected static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    protected static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    protected static final String STATE_STATUS_TEXT = "StatusText";

    /*
     * Static access: the members the helpers reach through the class name.
     */

    // The value the player connection hands to the service after the playlist.
    static boolean isInitialDisplay() {
        return initialDisplayFlag;
    }

    /**
     * Static helpers that each clear one field on the given activity.
     */
    static void clearPlaylistSync(Audio29075 activity) {
        activity.pendingPlaylistSync = false;
    }

    static void clearPendingTask(Audio29075 activity) {
        activity.pendingTask = null;
    }

    static void clearPendingTrackItem(Audio29075 activity) {
        activity.pendingTrackItem = null;
    }

    static void resetTrackInfoScrollY(Audio29075 activity) {
        activity.trackInfoScrollY = 0;
    }

    static void clearTrackInfoTask(Audio29075 activity) {
        activity.trackInfoTask = null;
    }
}
