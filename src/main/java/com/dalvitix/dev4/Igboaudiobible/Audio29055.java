/*
 * Playlist screen for one audio collection: it shows the tracks in a list, drives AudioService
 * through start intents, and keeps its seek bar, title and play/pause buttons in step through the
 * broadcast receivers it registers. Playlists come either straight from resource arrays or from
 * the Audio29055_PlaylistManager service, which loads, expands and saves them in the background
 * and answers with broadcasts; the static helpers expose private members to those receivers. The
 * playlist, audioService, statusText and seekBar fields are shared with the receivers. onStart
 * binds the service and registers the receivers, and onStop saves, unbinds and unregisters them,
 * so service feedback arrives only while the activity is started.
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
import android.content.res.AssetManager;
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

public class Audio29055 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled = true;
    /**
     * Decides in onCreate whether the action bar shows the home-as-up affordance for this "list"
     * screen.
     */
    private static HomeAsUpPolicy sActionBarHelper = new HomeAsUpPolicy();

    /**
     * Dialog ids for showDialog and onCreateDialog; they live apart from the context-menu group
     * ids below, so equal values such as 2 do not clash.
     */
    private static final int INFO_DIALOG = 2;
    private static final int ERROR_DIALOG = 0;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Context-menu group ids: onCreateContextMenu tags each entry with one of these as its group
     * and the row position as its item id, and onContextItemSelected switches on the group to pick
     * the action.
     */
    private static final int TRACK_INFO_CONTEXT_MENU_GROUP = 6;
    private static final int SET_RINGTONE_CONTEXT_MENU_GROUP = 1;
    private static final int SET_NOTIFICATION_CONTEXT_MENU_GROUP = 2;
    private static final int SET_ALARM_CONTEXT_MENU_GROUP = 3;
    private static final int SHARE_CONTEXT_MENU_GROUP = 4;
    private static final int DOWNLOAD_CONTEXT_MENU_GROUP = 11;
    private static final int DOWNLOAD_ONLY_CONTEXT_MENU_GROUP = 12;
    private static final int DELETE_FROM_CACHE_CONTEXT_MENU_GROUP = 13;
    private static final int PLAY_DOWNLOADED_CONTEXT_MENU_GROUP = 14;
    private static final int STREAM_TRACK_CONTEXT_MENU_GROUP = 15;
    private static final int PAUSE_TRACK_CONTEXT_MENU_GROUP = 16;
    private static final int STOP_TRACK_CONTEXT_MENU_GROUP = 17;
    private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP = 18;
    private static final int REMOVE_TRACK_CONTEXT_MENU_GROUP = 19;

    /**
     * The same file name is passed on load, expand and save, so the manager reads back what it
     * last wrote.
     */
    private static final String PLAYLIST_FILENAME = "Audio29055_playlist.json";

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    AudioService audioService;
    AudioCacheService cacheService;
    boolean serviceBound;
    /**
     * When set, the next updateListView with a service present starts track 0 if the service is
     * stopped or is active on another playlist, then clears itself; onCreate resets it to false.
     */
    boolean pendingSync;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and the audio receiver compares it with the no_track string to decide
     * whether to blank the title.
     */
    String statusText;
    Playlist playlist;
    private Toast toast = null;
    /**
     * onStop unbinds when either isBound or bindRequested is set and then clears both;
     * bindRequested keeps onStart and playTrack from issuing a second bindService while one is
     * outstanding.
     */
    boolean isBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches checked both when building the context menu and again when handling its
     * items; ringtone, notification and alarm are off, and sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Set from the track type and file arrays in onCreate and kept across recreation. Only an
     * expandable playlist is reloaded or re-expanded in onRestart and saved in onStop.
     */
    private boolean playlistExpandable;
    boolean blinkVisible = false;
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    /**
     * Started when playback pauses and stopped on play, stop or preparing; see startProgressTicker
     * and stopProgressTicker.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new ProgressCallback(this));
    /**
     * Posted on the seek bar one second after refreshSeekBar finds the service playing.
     */
    Runnable seekUpdater = new SeekBarUpdater(this);
    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart creates
     * and registers it, and onStop unregisters it and sets it back to null, so the null checks
     * prevent double registration.
     */
    private Audio29055$AudioServiceReceiver audioServiceReceiver;
    private Audio29055$SetRingtoneReceiver setRingtoneReceiver;
    private Audio29055$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Looked up again in each refreshSeekBar and nulled in onStop, so code outside refreshSeekBar
     * must null-check it.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Lazily looked up by setTrackTitle; playTrack and onStop null it, which makes refreshSeekBar
     * take the title from the service again.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Looked up lazily; updatePlayPauseButtons shows one of the two and hides the other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * The refresh action item, present only when needRefreshAction was true at menu creation; its
     * action view becomes the progress spinner while a playlist expansion runs.
     */
    private MenuItem refreshMenuItem;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * needRefreshAction keeps the refresh item in the menu. progressWhenReady remembers a spinner
     * request made before the menu existed, so onCreateOptionsMenu can show it later.
     */
    private boolean needRefreshAction;
    private boolean progressWhenReady;
    private boolean retainingConfig;
    private int rotation = -1;

    /**
     * Posts track-info error runnables from onPrepareDialog so they run after that method returns.
     */
    private final Handler handler = new Handler();

    /**
     * Added to each list row position to turn it into a playlist index.
     */
    private int listOffset;
    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
     * in the next onResume.
     */
    private Parcelable listState;

    /**
     * trackInfoTask is cancelled in onStop; trackInfoLoader holds whichever info loader
     * onPrepareDialog started and is cancelled in onDestroy.
     */
    private TrackInfoTask trackInfoTask;
    /**
     * The item whose info is being fetched; it is saved across recreation, and a restored non-null
     * value makes onCreate load the stored playlist with maxAge 0.
     */
    AudioItem trackInfoItem;
    /**
     * Fetched info that onPrepareDialog writes into the info dialog; an empty artist, album, year,
     * shoutcast or description hides that section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoTask3 trackInfoLoader;
    CacheStore trackInfoRequest;

    /**
     * Stays -1 until onCreate resolves the theme id from ActionBarHelper; a value already set is
     * kept.
     */
    int themeStyle = -1;

    /**
     * Builds the share text for one playlist item. With a title, any non-empty artist, album and
     * year values are appended in parentheses, separated by commas, followed by the URI when the
     * item reports a shareable one. Without a title, the URI alone is used. Example: title
     * "Genesis 1", artist "Narrator", no album, year "2012", not shareable gives "Genesis 1
     * (Narrator, 2012)", which is then wrapped in the listening_to string. A null item, or one
     * with neither title nor URI, yields "".
     */
    private String formatTrackLabel(AudioItem audioItem) {

        String loadPattern = "";

        if (audioItem != null) {
            loadPattern = audioItem.getTitle();

            if (loadPattern != null && loadPattern.length() > 0) {
                String chapters = audioItem.getArtist();
                String verses = audioItem.getAlbum();
                String featuring = audioItem.getYear();

                boolean gotChapters = chapters != null && chapters.length() > 0;
                boolean gotVerses = verses != null && verses.length() > 0;
                boolean gotFeaturing = featuring != null && featuring.length() > 0;

                // The parenthesis is added only when at least one of the three values is
                // non-empty, so an empty "()" never appears.
                if (gotChapters || gotVerses || gotFeaturing) {
                    loadPattern += " (";
                    if (gotChapters) {
                        loadPattern += chapters;
                        if (gotVerses) {
                            loadPattern += ", " + verses;
                        }
                        if (gotFeaturing) {
                            loadPattern += ", " + featuring;
                        }
                    }
                    else if (gotVerses) {
                        loadPattern += verses;
                        if (gotFeaturing) {
                            loadPattern += ", " + featuring;
                        }
                    }
                    else if (gotFeaturing) {
                        loadPattern += featuring;
                    }
                    loadPattern += ")";
                }

                // The space separator is added only when text already precedes the URI.
                if (audioItem.hasShareableUri()) {
                    if (loadPattern.length() > 0) {
                        loadPattern += " ";
                    }
                    loadPattern += audioItem.getUri();
                }
            }
            else {
                // With no title, fall back to the URI, turning a null or empty URI into "" so the
                // length check at the end is safe.
                loadPattern = audioItem.getUri();

                if (loadPattern == null || loadPattern.length() <= 0) {
                    loadPattern = "";
                }
                else {
                    loadPattern = audioItem.getUri();
                }
            }
        }

        // An empty pattern stays empty, so the caller falls back to the title.
        return loadPattern.length() > 0 ? getString(R.string.listening_to, loadPattern) : "";
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound;
     * the outcome comes back as a RINGTONE_SET or ERROR broadcast. Any failed precondition shows a
     * long toast instead: external storage mounted, a playlist present, a valid index, an item
     * that is not a live stream, and phone service when the type is a ringtone. type must be one
     * of the three RingtoneManager constants, because the toast paths call getRingtoneTypeLabel,
     * which throws for any other value.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;
            if (playlist != null) {
                // An out-of-range index leaves audioItem null, which leads to the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }

                if (audioItem != null) {
                    boolean streaming = audioItem.getTrackType().isLiveStream();
                    if (streaming) {
                        Toast.makeText(Audio29055.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Audio29055.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(Audio29055.this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(Audio29055.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Audio29055.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(Audio29055.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read PLAYLIST_FILENAME, passing maxAge under the
     * MAX_AGE_MILLISECS extra. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the latter makes the receiver expand the playlist from resources.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.LOAD", null, this, Audio29055_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist: the first call installs a PlaylistAdapter, and later calls swap
     * the playlist into the existing one. It then restores the scroll position saved by
     * saveListPosition and, if pendingSync is set, starts playback as described on that field.
     * Nothing happens when listView is null.
     */
    private void updateListView(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29055));
            }
            else {
                // In the shown code the adapter is only ever installed above as a PlaylistAdapter,
                // so the cast holds.
                PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Defaults of 0 put the list at its first row, flush with the top, when nothing
                // was saved.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(listIndex, listTop);
            }

            if (pendingSync && playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                boolean playlistIsSame = playlist.isSamePlaylist(audioPlaylist);

                // Example: a stopped service, or an active one whose playlist isSamePlaylist
                // rejects, gets track 0 of this playlist; an active service already on this
                // playlist keeps playing.
                if (audioService.isStopped() || (audioService.isActive() && !playlistIsSame)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Receiver entry point to the private updateListView.
     */
    static void showPlaylist(Audio29055 audio, ListView listView) {
        audio.updateListView(listView);
    }

    /**
     * SHUFFLE shows the on image; SEQUENTIAL and any other mode show the off image.
     */
    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        // Update shuffle indicator image
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity playlist, then to the service's playlist, then to the
     * indicator and to the "PLAYLIST_MODE" preference that getPlaylistMode reads back. SHUFFLE
     * reorders the activity playlist right away.
     */
    private void setPlaylistMode(PlaylistMode shuffleMode, String toastMessage) {
        AudioService service = audioService;

        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioPlaylist = null;
        if (service != null) {
            audioPlaylist = service.getPlaylist();
        }

        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                // The service playlist is shuffled only when hasSameOrder reports that it differs
                // from the activity playlist, so one already in the same order is not reshuffled.
                boolean isSamePlaylist = playlist != null && audioPlaylist.hasSameOrder(playlist);
                if (!isSamePlaylist) {
                    audioPlaylist.shuffle();
                }
            }

        }

        updateShuffleIndicator(shuffleMode);

        // Stored by enum name, the form getPlaylistMode passes to PlaylistMode.valueOf.
        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // Callers pass null for a silent change, as the options menu does.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        // Update repeat indicator image
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and to the activity playlist, updates the indicator,
     * and stores the mode under "REPEAT_MODE" for getRepeatMode. Unlike setPlaylistMode, it sets
     * the mode on the service itself rather than on the service's playlist.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses a single Toast, so quick repeated taps replace its text instead of queueing one toast
     * per tap.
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

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Playing counts only when the service is on this playlist; otherwise the play button
        // shows, so another playlist's playback never shows pause here.
        isPlaying = isPlaying && isPlayingPlaylist();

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
     * True only when the cache service is present, the URI is non-empty, and a file exists at the
     * path the cache service maps the URI to.
     */
    static boolean isCached(Audio29055 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts the track at position. It marks that track current in the playlist and reads the item
     * from the list adapter, so updateListView must have installed one. It then hands this
     * playlist to the service with resume cleared and sends the play intent with TRACK_INDEX. When
     * not yet bound, the same intent is used to bind; when bound, the seek bar is refreshed at
     * once. With no service, only the current index changes.
     */
    private void playTrack(int position) {
        AudioService service = audioService;

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);

        if (audioItem != null && service != null) {

            service.setPlaylist(playlist);
            service.setPlayerType(0);
            service.setResumePending(false);

            Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);

            startService(intent);

            // Clear these fields to force refresh based on what service is returning
            trackTitleView = null;

            // Bind to the audio service to get feedback about playback state
            if (!isBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping its current track. When the service already
     * holds a playlist, its playback state is copied to newPlaylist. If that playlist is not
     * identical to the activity's but is the same playlist as newPlaylist, the service's current
     * track is also made current in newPlaylist. The service then adopts newPlaylist with player
     * type 0. Nothing happens without a service or a new playlist.
     */
    static void syncServicePlaylist(Audio29055 audio, Playlist newPlaylist) {
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isIdentical(audio.playlist)) {
                    // Only carry the current track over when the service plays the same playlist
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // Returning here also skips setPlaylist, so a service on a different
                        // playlist keeps it.
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only while its item matches the service's
                    // current item; otherwise that item is searched in newPlaylist, first as an
                    // item and then by URI. Example: service index 3 holds item A but the current
                    // item is B, found at index 5 of newPlaylist, so 5 is used. If B is absent
                    // under both lookups, the index becomes -1.
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audio.audioService.getCurrentItem())) {
                        AudioItem currentServiceTrack = audio.audioService.getCurrentItem();
                        if (currentServiceTrack != null) {
                            trackIndex = newPlaylist.indexOf(currentServiceTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentServiceTrack.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not valid, such as -1, leaves newPlaylist's current index
                    // as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copied whenever the service had a playlist, including when the two playlists
                // were identical.
                newPlaylist.setPlaybackState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.setPlayerType(0);
        }
    }

    /**
     * Receiver entry point to the private updatePlayPauseButtons.
     */
    static void setPlayPauseButtons(Audio29055 audio, boolean isPlaying) {
        audio.updatePlayPauseButtons(isPlaying);
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Label used in ringtone toasts; any type other than the three RingtoneManager constants
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String label = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Records statusText before touching the view, so the text survives in saved state and
     * receiver checks even when the title view is not found.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts a full rebuild of the playlist from the resource arrays in the manager service. A
     * playlist built without tracks, carrying this screen's id, the current modes and the activity
     * class, is first set as the manager's current playlist. The array resource ids then travel in
     * the EXPAND intent with save-after-expanding on, and the refresh spinner stays until a
     * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it. If the builder returns null, a
     * toast appears and the existing playlist is shown again.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29055_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist initialPlaylist = builder.setId("Audio29055/playlist_269580_214224_29055").setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();

        if (initialPlaylist != null) {
            Audio29055_PlaylistManager.setCurrentPlaylist(initialPlaylist);

            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29055_track_files);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29055_track_titles);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29055_track_descriptions);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29055_track_types);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showExpandingProgress();
        }
        else {
            Toast.makeText(Audio29055.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }

    }

    /**
     * Reads the stored repeat mode, defaulting to OFF. valueOf never returns null, so the fallback
     * to the playlist, then the service, then OFF runs only when getSharedPreferences returns
     * null. A stored name that matches no constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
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
     * Same lookup as getRepeatMode, for the shuffle mode, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            playlistMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the list top, plus the playback state
     * and current index when a playlist exists. Example: row 12 first on screen with 40 pixels
     * scrolled off gives listIndex 12 and listTop -40, which setSelectionFromTop in updateListView
     * restores. commit writes synchronously before onPause or the expansion continues.
     */
    private void saveListPosition() {
        // Save ListView state
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset defaults to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = Audio29055.this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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

    static void setCurrentTime(Audio29055 audio, String text) {
        audio.setCurrentTimeText(text);
    }

    /**
     * True only when a service is present, the activity has a playlist, and isSamePlaylist matches
     * the service's playlist; prev, next, the play/pause buttons and the audio receiver check this
     * first.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;

        AudioService service = audioService;

        if (service != null && playlist != null) {
            Playlist servicePlaylist = service.getPlaylist();
            result = playlist.isSamePlaylist(servicePlaylist);
        }

        return result;
    }

    /**
     * Stops the ticker and leaves the current time visible; it does nothing until the time view
     * has been found, since that view is looked up lazily.
     */
    static void stopProgressTicker(Audio29055 audio) {
        if (audio.progressUpdater != null && audio.currentTimeView != null) {
            audio.progressUpdater.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share intent. A prepared service supplies its now-playing text, ignored when it
     * is the no_track string, plus the current item's URI when shareable. Otherwise the playlist's
     * current item goes through formatTrackLabel, and if both give nothing the screen title is
     * shared. The result is a plain-text ACTION_SEND.
     */
    private Intent createShareIntent() {
        String trackLabel = "";

        AudioService service = audioService;

        if (service != null && service.isPrepared()) {
            String currentTrackName = service.getNowPlayingText();
            if (currentTrackName != null && currentTrackName.length() > 0 && !currentTrackName.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, currentTrackName);
            }

            AudioItem item = service.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += item.getUri();
            }
        }
        else if (playlist != null) {
            int currentTrackIndex = playlist.getCurrentIndex();
            // -1 means no current track, so nothing is formatted and the title fallback below
            // applies.
            if (currentTrackIndex != -1) {
                AudioItem item = playlist.getCurrentItem();
                trackLabel = formatTrackLabel(item);
            }
        }

        if (trackLabel.length() == 0) {
            trackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackLabel);

        return intent;
    }

    /**
     * Shows the spinner on the refresh item if it exists; otherwise records the request so
     * onCreateOptionsMenu shows it once the menu is built.
     */
    private void showExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Finds the seek bar if needed, then sets it to 0 and the current time to "0:00"; the total
     * time label is left as it is.
     */
    static void resetSeekBar(Audio29055 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    /**
     * Clears progressWhenReady as well, so a menu built later does not show a stale spinner.
     */
    final void hideExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Syncs the seek bar with the service. It re-finds the view on each call and enables it only
     * while the service plays this playlist. When the service is prepared, it sets the maximum to
     * the duration, the progress and both time labels, using "0:00" when position or duration is
     * -1. While playing, it schedules seekUpdater one second later; the listener is attached and
     * the buttons updated on every enabled refresh.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            AudioService service = audioService;
            if (service != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                boolean isPlaying = service.isPrepared();
                if (isPlaying) {
                    seekBar.setMax(service.getDuration());
                    // The title is reloaded only when the view reference was dropped, as playTrack
                    // and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(service.getNowPlayingText());
                    }

                    int position = service.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = service.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    if (service.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else {
                    // An unprepared service shows progress 0 and leaves the maximum and both
                    // labels unchanged.
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));

                updatePlayPauseButtons(service.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name, so the manager's static current playlist must be
     * set before the service is started.
     */
    final void savePlaylist() {
        // Save the playlist in a background service
        Intent saveIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.action.SAVE", null, this, Audio29055_PlaylistManager.class);

        saveIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audio29055_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Called when the service reports Paused, by the audio and playlist receivers.
     */
    static void startProgressTicker(Audio29055 audio) {
        if (audio.progressUpdater != null) {
            audio.progressUpdater.start();
        }
    }

    /**
     * Both indicators follow the stored preferences rather than the playlist's own modes.
     */
    static void updateModeIndicators(Audio29055 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Starts the first row's track; see playTrack.
     */
    static void playFirstTrack(Audio29055 audio) {
        audio.playTrack(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker sees the back press before super may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes control clicks. Play hands this playlist to the service and plays its current index,
     * or 0 with no playlist; pause and stop send the service's own actions. Prev and next go to
     * the service only while it plays this playlist; otherwise they just move the playlist's
     * current index and redraw the list, without starting playback. The shuffle box toggles the
     * shuffle mode, and the repeat box cycles the repeat mode.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                AudioService service = audioService;

                if (service != null) {
                    service.setPlaylist(playlist);
                    service.setPlayerType(0);

                    Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());

                    // Playback resumes from the playlist's current index, wherever prev/next or an
                    // earlier play left it.
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ?
                            playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio29055");
                }
            }
            else if (id == R.id.pause) {
                AudioService service = audioService;

                if (service != null) {
                    Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                AudioService service = audioService;

                if (service != null) {
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // Checked first because this branch dereferences audioService without a null test,
                // and isPlayingPlaylist is false without a service.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Audio29055.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Audio29055.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode playlistMode = getPlaylistMode();

                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }

            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // Each tap moves one step, with its own toast: OFF to ONE_TRACK, ONE_TRACK to
                // ALL_TRACKS, ALL_TRACKS back to OFF.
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
                }
            }
        }
    }

    /**
     * The item id is the raw row position set by onCreateContextMenu; listOffset is added back
     * here, and the group id picks the action. An id of -1, and any group not listed, go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int position = item.getItemId();

        if (position != -1) {
            handled = true;

            position += listOffset;

            switch (item.getGroupId()) {
                case TRACK_INFO_CONTEXT_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            boolean streaming = audioItem.getTrackType().isLiveStream();

                            trackInfoItem = audioItem;
                            // The fetch itself starts in onPrepareDialog for
                            // GETTING_TRACK_INFO_DIALOG, which reads trackInfoItem.
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case SET_RINGTONE_CONTEXT_MENU_GROUP:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case SET_NOTIFICATION_CONTEXT_MENU_GROUP:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case SET_ALARM_CONTEXT_MENU_GROUP:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_CONTEXT_MENU_GROUP:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String trackLabel = formatTrackLabel(audioItem);
                                // An item with neither title nor URI falls back to the screen
                                // title, as createShareIntent does.
                                if (trackLabel.length() == 0) {
                                    trackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            }
                            else {
                                Toast.makeText(Audio29055.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(Audio29055.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case DOWNLOAD_CONTEXT_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Live streams are skipped. With a cache service present, it is called
                        // directly; otherwise a DOWNLOAD intent starts it. This case asks for
                        // autoplay, and the download-only case below is the same with autoplay
                        // false.
                        if (audioItem != null && audioItem.isDownloadable()) {
                            boolean streaming = audioItem.getTrackType().isLiveStream();

                            if (!streaming) {
                                if (cacheService != null) {
                                    cacheService.downloadAudio(audioItem.getUri(), false, true);
                                }
                                else {
                                    Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Audio", "Play", "Audio29055");
                            }
                        }
                    }
                    break;
                case DOWNLOAD_ONLY_CONTEXT_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable()) {
                            boolean streaming = audioItem.getTrackType().isLiveStream();

                            if (!streaming) {
                                if (cacheService != null) {
                                    cacheService.downloadAudio(audioItem.getUri(), false, false);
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
                case DELETE_FROM_CACHE_CONTEXT_MENU_GROUP:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case PLAY_DOWNLOADED_CONTEXT_MENU_GROUP:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio29055");
                    break;
                case STREAM_TRACK_CONTEXT_MENU_GROUP:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio29055");
                    break;
                case PAUSE_TRACK_CONTEXT_MENU_GROUP:
                    // Pause, stop and cancel act only when the row is the current track of the
                    // playlist the service is playing.
                    if (audioService != null && playlist != null) {
                        boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isPlayingTrack = isPlayingPlaylist && playlist.isCurrentIndex(position);
                        if (isPlayingPlaylist && isPlayingTrack) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_TRACK_CONTEXT_MENU_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isPlayingTrack = isPlayingPlaylist && playlist.isCurrentIndex(position);
                        if (isPlayingPlaylist && isPlayingTrack) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD_CONTEXT_MENU_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isPlayingTrack = isPlayingPlaylist && playlist.isCurrentIndex(position);
                        boolean needsRefresh = false;

                        // For the playing track, the service also seeks to 0. The item's cache
                        // progress is reset to 0 whenever a cache service exists, and the list is
                        // redrawn whenever either happened.
                        if (isPlayingPlaylist && isPlayingTrack) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }

                            needsRefresh = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            needsRefresh = true;
                        }

                        if (needsRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case REMOVE_TRACK_CONTEXT_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Same direct-call-or-intent pattern as the downloads, using the
                            // DELETE action.
                            if (cacheService != null) {
                                cacheService.deleteAudio(audioItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen: inflates the music controls, wires the buttons, applies the theme,
     * restores saved state, then obtains the playlist. If the manager service is already loading
     * or expanding, its broadcast will supply the playlist. Otherwise an expandable playlist is
     * loaded from storage, and a fixed one is built straight from the resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        boolean gettingTrackInfo = false;

        // Inflate the music controls into their stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1, the value of View.NO_ID, keeps the inflated view's own id from its layout
            // instead of replacing it.
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v != null) {
                // Set the track title text color.
                TextView trackTitleTextView = (TextView) v.findViewById(R.id.track_title);
                if (trackTitleTextView != null) {
                    try {
                        // An unparseable colour is ignored, leaving the layout's text colour.
                        trackTitleTextView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
            }
        }

        // set the listeners and wire up the indicators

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

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // Set up Analytics
        Analytics.init(this);

        if(themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        // Enable the context menu on the list view
        ListView listView = getListView();
        // Long presses on rows now reach onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29055_background_image);
        }

        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote, under the same keys.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                // A restored item means a fetch was under way, which changes the playlist age
                // limit below.
                gettingTrackInfo = true;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // True while the manager service is loading or expanding; the playlist then arrives
        // through PlaylistManagerReceiver instead of being set here.
        boolean hasSavedPlaylist = Audio29055_PlaylistManager.isLoadingOrExpanding(this);

        // If there is no saved playlist, get the playlist from the resources.
        if (!hasSavedPlaylist) {
            // Determine if the playlist is expandable based on the resources.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio29055_track_types, R.array.Audio29055_track_files);
            // If the playlist is expandable, load the stored playlist (no older than 1 day unless
            // track info is being shown or fetched). Otherwise build the playlist from the resources.
            if (playlistExpandable) {
                // Show the expand action link.
                needRefreshAction = true;

                // Set the maximum age for the loaded playlist based on whether we're
                // showing or getting track info.
                long maxAge = 24 * 60 * 60 * 1000;
                // 24*60*60*1000 = 86,400,000 ms, one day; 0 is passed instead while track info is
                // shown or being fetched.
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }

                loadPlaylist(maxAge);
            }
            else {
                // Not expandable: the playlist is built synchronously from the four resource
                // arrays and shown at once, with no round trip through the manager.
                Playlist initialPlaylist = new PlaylistBuilder(this).
                        setId("Audio29055/playlist_269580_214224_29055").setTracks(this, R.array.Audio29055_track_files,
                        R.array.Audio29055_track_titles, R.array.Audio29055_track_descriptions,
                        R.array.Audio29055_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                playlist = initialPlaylist;

                updateListView(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                // Determine if the playlist is expandable based on the resources.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio29055_track_types, R.array.Audio29055_track_files);
                // Computed only on a fresh start; on recreation, the saved value restored above is
                // kept.
                needRefreshAction = playlistExpandable;
            }

            // Restores the spinner for an expansion still running.
            if (Audio29055_PlaylistManager.isExpanding(this)) {
                showExpandingProgress();
            }
        }

        // The hardware volume keys then adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ThemeApplier.apply(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Entries are added only for a valid playlist index,
     * each with the raw row position as item id so onContextItemSelected can add listOffset back.
     * The header is the item's title, or a generic title when the item is null, in which case the
     * track-info entry is left out. The ringtone entry also needs phone service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = adapterMenuInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Add track information commands
                menu.add(TRACK_INFO_CONTEXT_MENU_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(SET_RINGTONE_CONTEXT_MENU_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(SET_NOTIFICATION_CONTEXT_MENU_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(SET_ALARM_CONTEXT_MENU_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_CONTEXT_MENU_GROUP, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the three dialogs: the error dialog from DialogFactory, an indeterminate progress
     * dialog shown while track info loads, and the info dialog, whose inflated view is kept in
     * trackInfoView for onPrepareDialog to fill.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater factory;
        switch (id) {
            case ERROR_DIALOG:
                dialog = DialogFactory.create(this);
                break;
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog result = new ProgressDialog(this);
                dialog = result;
                result.setMessage(getString(R.string.getting_track_info));
                result.setIndeterminate(true);
                result.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                break;
            case INFO_DIALOG:
                factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).
                        setOnCancelListener(new TrackInfoCancelListener(this)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Builds the options menu. With sharing on, the share item's ShareActionProvider gets a
     * history file and an intent from createShareIntent, built at the moment the menu is created;
     * otherwise the item is removed. The refresh item is kept only when needRefreshAction is set,
     * and a spinner requested earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();

                // Set a file for the provider to use for share history
                actionProvider.setShareHistoryFileName("share_history.xml");

                // Set the default intent for use when a share menu item is available.
                actionProvider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showExpandingProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track-info loader and drops references the activity holds, including both
     * drawables of the background image.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Converts the row to a playlist index and plays that track; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Audio", "Play", "Audio29055");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles options items. Stop, refresh, share and goto_current_track always count as handled,
     * and repeat items count only with a playlist. Shuffle items apply the mode but stay
     * unhandled. Anything unhandled then goes to ActionBarHelper.handleMenuItem and finally to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saved first, so the list returns to the same place when the expanded playlist is
                // shown.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio29055");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:

                Intent intent = createShareIntent();
                startActivity(intent);

                handled = true;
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
                // This item always ends in the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        boolean result = handled;
        if (!result) {
            result = ActionBarHelper.handleMenuItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * Saves the list position on every pause, so the next updateListView can restore it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills or starts dialogs before they show. For INFO_DIALOG, each artist, album, year,
     * shoutcast and description section is shown with its text, or hidden with its heading and
     * divider when empty, and the title falls back to track_has_no_title. For
     * GETTING_TRACK_INFO_DIALOG, the loader matching trackInfoItem is started. ERROR_DIALOG is
     * handed to DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == INFO_DIALOG) {
            // The fields are written only while showingTrackInfo is set and the view has been
            // created.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    }
                    else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so it runs after the new text has been laid
                            // out.
                            scrollView.post(new ScrollToDescription(this, scrollView));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Start the task that fetches the info for the selected track.
            if (trackInfoItem != null) {
                // Three loaders: live streams go to AssetFileTask with the URI, asset items go to
                // AssetTrackInfoLoader with a descriptor opened from the app's assets, and other
                // items go to AudioInfoLoader with the URI. Each reports to a callback bound to
                // this activity and the item.
                if (trackInfoItem.getTrackType().isLiveStream()) {
                    final AudioItem item = trackInfoItem;
                    AudioActivityTrackInfoCallback streamCallback = new AudioActivityTrackInfoCallback(this, item);
                    AssetFileTask itemInfoTask = new AssetFileTask(streamCallback);
                    trackInfoLoader = itemInfoTask;
                    itemInfoTask.execute(trackInfoItem.getUri());
                }
                else {
                    final AudioItem item = trackInfoItem;
                    TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoLoader trackTask = new AssetTrackInfoLoader(trackInfoCallback);
                        trackInfoLoader = trackTask;
                        AssetFileDescriptor afd = null;
                        try {
                            String cacheFilename = item.getUri();
                            String playlistDir = playlist != null ? playlist.getFolder() : null;
                            if (playlistDir != null && !"".equals(playlistDir)) {
                                // Example: folder "audio" and URI "track1.mp3" open
                                // "audio/track1.mp3"; a null or empty folder opens the URI as it
                                // is.
                                cacheFilename = playlistDir + "/" + cacheFilename;
                            }

                            AssetManager am = getAssets();
                            afd = am.openFd(cacheFilename);
                            trackTask.execute(afd);
                        }
                        catch (IOException ex) {
                            // A missing asset clears the fetch state and posts
                            // TrackInfoIoErrorRunnable to report it after this method returns.
                            ex.printStackTrace();

                            trackInfoLoader = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoIoErrorRunnable(this, item));
                            }

                        }
                    }
                    else {
                        AudioInfoLoader trackTask = new AudioInfoLoader(trackInfoCallback);
                        trackInfoLoader = trackTask;
                        trackTask.execute(item.getUri());
                    }
                }
            }
            else {
                // With no item to fetch, NoTrackInfoRunnable is posted and the case is logged to
                // Analytics.
                if (handler != null) {
                    handler.post(new NoTrackInfoRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == ERROR_DIALOG) {
            DialogFactory.prepare(dialog);
        }
    }
    /**
     * Checks the shuffle and repeat submenu entries that match the stored modes each time the menu
     * is about to show; any repeat mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();
                int modeItemId = playlistMode == PlaylistMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem modeMenuItem = subMenu.findItem(modeItemId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        shuffleModeItem = menu.findItem(R.id.repeat_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int modeItemId;

                switch (repeatMode) {
                    case ONE_TRACK:
                        modeItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        modeItemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem modeMenuItem = subMenu.findItem(modeItemId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }

        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Brings an expandable playlist up to date when the user returns. An EXPANDED status from the
     * manager triggers a new expansion, SAVED triggers a reload with the one-day age limit, and
     * other statuses change nothing. Non-expandable playlists skip this entirely.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio29055_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 86400000L == 1 day
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause resets the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. The list state, track
     * info fields, flags and status text are always written; the pending item only when present,
     * and the info scroll offset only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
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

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Per-start setup: binds to AudioService with the START action unless a bind is already held
     * or requested, then registers whichever of the three receivers are not yet registered.
     * Finally it refreshes the seek bar from any service reference already held.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!isBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register to receive updates from the audio service about playback.
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            // Adding CATEGORY_DEFAULT lets broadcasts that carry that category match, as well as
            // those carrying none.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio29055$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        // Register to receive updates from the SetRingtone service.
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio29055$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        // Register to receive updates from the PlaylistManager service.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29055.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio29055$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // Runs now, so a service reference already held updates the bar; without one the bar is
        // disabled.
        refreshSeekBar();

        Analytics.start(this, "Audio");
    }

    /**
     * Per-stop teardown that reverses onStart: saves an expandable playlist, cancels
     * trackInfoTask, unbinds, unregisters the receivers, drops the cached title view and seek bar,
     * and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is saving or expanding, so a save does not overlap another
        // save or an expansion.
        if (playlistExpandable && !Audio29055_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (isBound || bindRequested) {
            // Unbinding also when only bindRequested is set covers a bind that was requested but
            // has not connected yet.
            unbindService(audioConnection);
            isBound = false;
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

        // The views are dropped, so the next refreshSeekBar and setTrackTitle look them up again.
        trackTitleView = null;
        seekBar = null;

        hideExpandingProgress();

        ActivityTracker.onStop(this);
        Analytics.stop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
