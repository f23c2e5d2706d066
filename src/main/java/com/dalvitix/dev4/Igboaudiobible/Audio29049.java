/*
 * A list screen that shows one playlist of audio tracks and drives a bound AudioService by sending
 * it start intents with play, pause, stop, next and previous actions. The playlist is either built
 * at once from four track resource arrays or, when it can be expanded, loaded and expanded by the
 * playlist manager service, which replies through broadcasts. Receivers registered in onStart feed
 * player and playlist events back, and they, the service connection and the helper classes read
 * and write this activity's package-visible fields (playlist, audioService, progressBar,
 * statusText) directly. Shuffle and repeat modes are kept in shared preferences and pushed to both
 * this playlist and the one the service plays. onStart binds and registers; onStop saves the
 * playlist, unbinds and unregisters; saved instance state restores the track info dialog, the
 * status text and the list position.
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

// Audio activity
public class Audio29049 extends SherlockListActivity implements View.OnClickListener {

   /**
    * The same file name goes with every load, expand and save request, so all three work on one
    * stored playlist.
    */
   public static final String PLAYLIST_LIST_FILENAME =
      "Audio29049_playlist.json";

   /**
    * -1 means not yet resolved; onCreate fills it from the theme once, and the action bar and
    * share text reuse that value.
    */
   int colorIndex = -1;
   /**
    * Read from the default display in onCreate; it stays -1 if no display is returned.
    */
   private int screenRotation = -1;

   private static boolean ringtoneSupportFlag = true;

   private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

   /**
    * Replaced in onStart by the value read from the podcast preferences.
    */
   private PlayerType playerType = PlayerType.STREAM;

   // IDs for the dialogs
   private static final int
      DIALOG_ERROR = 0,
      DIALOG_TRACK_INFO = 2,
      DIALOG_GETTING_TRACK_INFO = 3;

   /**
    * Created on the main thread, so runnables posted from onPrepareDialog run on the UI thread
    * after the current call returns.
    */
   private final Handler handler = new Handler();

   /**
    * The last text given to setTrackTitle, kept even when the title view is missing; the service
    * receiver compares it with the no_track string, and onSaveInstanceState stores it.
    */
   String statusText;
   /**
    * Looked up on first use by setCurrentTime; onPaused and stopProgressTimer skip their
    * visibility change while it is still null.
    */
   TextView loadingView;
   private TextView
      totalTimeView,
      trackTitleView;

   /**
    * Both buttons are looked up lazily and cached; exactly one of them is visible after
    * updatePlayPauseButtons runs.
    */
   private ImageButton playButton, pauseButton;
   private ImageView backgroundImage;
   /**
    * refreshPlayback looks this up again on each call and onStop clears it, so other code must
    * null-check it.
    */
   SeekBar progressBar;

   // Receiver for broadcasts from AudioService
   private Audio29049$AudioServiceReceiver audioServiceReceiver;

   // Receiver for broadcasts from SetRingtoneService
   private Audio29049$SetRingtoneReceiver setRingtoneReceiver;

   // Receiver for broadcasts from PlaylistManager
   private Audio29049$PlaylistManagerReceiver playlistReceiver;

   // Handle to the audio cache service
   AudioCacheService audioCacheService;
   boolean cacheServiceBound;

   // Handle to the audio service
   AudioService audioService;

   // Handle for track info loading
   TrackInfoTask3 trackInfoTask;

   // Whether the service is bound to the activity
   boolean serviceBound = false;
   /**
    * True from the bindService call until onStop; together with serviceBound it keeps onStart and
    * playTrackAt from binding a second time.
    */
   private boolean serviceBinding = false;

   // Whether a ringtone can be set
   private boolean ringtoneEnabled = false;

   // Whether a notification sound can be set
   private boolean notificationSoundEnabled = false;

   // Whether an alarm sound can be set
   private boolean alarmSoundEnabled = false;

   // Whether tracks can be shared from the context menu
   private boolean shareEnabled = true;

   // Whether the share item is shown in the action bar
   private boolean shareMenuEnabled = true;

   boolean cacheBound = false;

   // Whether the next blink shows the current time (the blink runnable flips it)
   boolean blinkVisible;

   // Starts and stops the progress display
   ProgressTimer controlsHelper =
      new ProgressTimer(new Audio29049BlinkTask(this));

   // Toast for showing brief messages
   private Toast toast = null;

   /**
    * refreshPlayback posts this runnable once a second, and only while the service reports that it
    * is playing.
    */
   Runnable progressUpdater = new Audio29049ProgressTask(this);
   /**
    * The playlist shown in the list; null until onCreate builds it or the playlist manager
    * receiver supplies one, and replaced whenever a load or expand finishes.
    */
   Playlist playlist;
   /**
    * Cleared by onCacheUnbound when the cache service disconnects.
    */
   CacheStore listRequest;
   /**
    * The same connection object must be passed to unbindService in onStop, so it is created once
    * per activity instance.
    */
   private ServiceConnection audioConnection =
      new Audio29049ServiceConnection(this);
   private ServiceConnection cacheConnection =
      new Audio29049CacheConnection(this);

   /**
    * The track whose info is being fetched: set by the track info context item, read by
    * onPrepareDialog, and saved as a parcelable so a recreated activity can start the fetch again.
    */
   AudioItem pendingTrackItem;
   /**
    * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
    */
   private boolean retainingInstance;
   /**
    * Vertical scroll of the track info dialog, saved across recreation and reset to 0 by
    * populateTrackInfo.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDetail;
   /**
    * Restored from the bundle in onCreate and checked by onPrepareDialog before filling the info
    * dialog.
    */
   boolean showingTrackInfo;
   /**
    * True when the playlist comes from the playlist manager; it controls the save in onStop and
    * the reload in onRestart.
    */
   private boolean playlistExpandable;
   /**
    * Captured in onSaveInstanceState or restored in onRestoreInstanceState, then applied once in
    * onResume and cleared.
    */
   private Parcelable listState;
   /**
    * Null until onCreateOptionsMenu runs, and stays null when the refresh item is removed from the
    * menu.
    */
   private MenuItem refreshItem;
   boolean restoreState;
   /**
    * Whether the options menu keeps its refresh item; it is set only for an expandable playlist.
    */
   private boolean needRefreshAction;
   /**
    * A pending spinner request: set when progress is asked for before the menu exists, and cleared
    * once the spinner is shown or hidden.
    */
   private boolean refreshInProgress;
   private CacheSyncTask2 loadTask;
   /**
    * Added to list positions to get playlist indexes; no code in this class assigns it, so it
    * stays 0 and the two match.
    */
   private int listOffset;
   /**
    * Inflated in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState reads its scroll
    * position.
    */
   private View trackInfoView;


   // Build the "listening to" text for an audio item
   private String formatTrackLabel(AudioItem item) {
      // Starts empty so a null item gives an empty result.
      String track = "";
      if (item != null) {
         track = item.getTitle();
         // Without a title the URI stands in for it, and artist, album and year are not added.
         if (track == null || track.length() <= 0) {
            track = item.getUri();
            if (track == null || track.length() <= 0) {
               track = "";
            }
            else {
               track = item.getUri();
            }
         }
         else {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Only the fields present are joined, in artist, album, year order; for example title
            // "Song", artist "Ann", no album and year "1999" gives "Song (Ann, 1999)".
            if (hasArtist || hasAlbum || hasYear) {
               track += " (";
               if (hasArtist) {
                  track += artist;
                  if (hasAlbum) {
                     track += ", " + album;
                  }
                  if (hasYear) {
                     track += ", " + year;
                  }
               }
               else if (hasAlbum) {
                  track += album;
                  if (hasYear) {
                     track += ", " + year;
                  }
               }
               else if (hasYear) {
                  track += year;
               }
               track += ")";
            }
            // A shareable URI is added after a space, so shared text carries a link to the track.
            if (item.hasShareableUri()) {
               if (track.length() > 0) {
                  track += " ";
               }
               track += item.getUri();
            }
         }
      }
      // An empty label stays empty instead of being wrapped, so callers can detect it and use the
      // activity title.
      return track.length() > 0 ? getString(R.string.listening_to, track) : "";
   }

   /**
    * Asks the playlist manager service to load the stored playlist file, with ttl passed as the
    * maximum age in milliseconds; the reply comes back as a loaded or not-loaded broadcast, and
    * the receiver expands the playlist on not-loaded.
    */
   private void loadPlaylist(long ttl) {
      Intent intent = new Intent(
         "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.LOAD", null, this,
         Audio29049_PlaylistManager.class);
      intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
         PLAYLIST_LIST_FILENAME);
      intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
         ttl);
      startService(intent);
   }

   // Send the selected audio item to the set ringtone service
   private void setItemAsSound(int i, int soundType) {
      // Setting a sound needs mounted external storage; the toast names the sound type, and
      // getSoundTypeName throws for a type other than the three RingtoneManager types.
      if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
         return;
      }

      if (playlist == null) {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }

      AudioItem item = null;
      // An out-of-range index leaves item null, which gives the could-not-get-item toast below.
      if (playlist.isValidIndex(i)) {
         item = playlist.getItem(i);
      }

      if (item == null) {
         Toast.makeText(this, R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
      }
      else if (item.getTrackType().isLiveStream()) {
         Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      }
      else if (! isTelephonyAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
         Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
            Toast.LENGTH_LONG).show();
      }
      else {
         // The item, playlist folder and sound type go to the service, which replies with
         // broadcasts to SetRingtoneReceiver.
         Intent intent = new Intent(this, SetRingtoneService.class);
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER",
            playlist.getFolder());
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE",
            soundType);
         startService(intent);
      }
   }

   // Update the displayed playlist
   void updateListView(ListView listView) {
      // Nothing is changed when the list view is null.
      if (listView != null) {
         // The first call creates the adapter; later calls hand the new playlist to the existing
         // one, so the list keeps the same adapter object.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
               R.layout.audio_list_row_audio29049));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         // Restores the scroll saved by saveListPosition; with nothing saved this is row 0 at
         // offset 0.
         SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
         if (settings != null) {
            int index = settings.getInt("listIndex", 0);
            int top = settings.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }
         // When restoreState is set and the service is stopped, or active on a different playlist,
         // the first track is played; the flag is then cleared so this happens only once.
         if (restoreState &&
            playlist != null && audioService != null) {
            boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() ||
               (audioService.isActive() && ! isSamePlaylist)) {
               playTrackAt(0);
            }
            restoreState = false;
         }
      }
   }

   // Set the shuffle indicator appropriately
   private void updateShuffleIndicator(PlaylistMode mode) {
      // Any mode other than SHUFFLE shows the off icon.
      ImageView shuffleIndicator =
         (ImageView) findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null) {
         switch (mode) {
            case SHUFFLE:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_on));
               break;
            case SEQUENTIAL:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_off));
               break;
            default:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   // Set the shuffle mode for the playlists
   private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
      // Shuffles the activity's playlist right away when shuffle is switched on, not only when the
      // next track is chosen.
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist playingPlaylist =
         (audioService == null ? null : audioService.getPlaylist());
      // The playlist the service plays is updated too, since it may be a different object from the
      // activity's.
      if (playingPlaylist != null) {
         playingPlaylist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE) {
            // The service's playlist is shuffled only when its order differs from the activity's,
            // or when the activity has no playlist.
            if (playlist == null ? true :
               ! playingPlaylist.hasSameOrder(playlist)) {
               playingPlaylist.shuffle();
            }
         }
      }

      updateShuffleIndicator(mode);
      // Stored under PLAYLIST_MODE in the same preferences file getPlaylistMode reads; commit
      // writes it before returning.
      SharedPreferences settings =
         getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (toastMessage != null && toastMessage.length() > 0) {
         // Menu choices pass null and so show no toast; the indicator buttons pass a message.
         showToast(toastMessage);
      }
   }

   // Set the repeat indicator appropriately
   private void updateRepeatIndicator(RepeatMode mode) {
      ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null) {
         switch (mode) {
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_all));
               break;
            case OFF:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_off));
               break;
            default:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   // Update the repeat mode indicator and settings
   private void setRepeatMode(RepeatMode mode, String toastMessage) {
      // The service takes the repeat mode directly, while the activity's own playlist is set
      // separately, so both agree.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      updateRepeatIndicator(mode);
      // Stored under REPEAT_MODE, which getRepeatMode and the menu check marks read back.
      SharedPreferences settings =
         getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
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

   // Show an indication of what happened when the user clicks
   // player controls
   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         // One Toast is made and reused, so quick repeated taps replace the shown text instead of
         // queueing more toasts.
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }

   // Show the pause button while this activity's playlist is playing;
   // otherwise the play button
   void updatePlayPauseButtons(boolean isPlaying) {
      // The pause button shows only when the service is playing and the playlist is this
      // activity's; for example, while another screen's playlist plays, this screen shows the play
      // button.
      boolean showPauseButton = isPlaying && isPlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (showPauseButton) {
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
         if (showPauseButton) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   // Whether the cache service holds a downloaded copy of the given track
   boolean isItemActive(String uri) {
      // True only when the cache service is bound, the URI is non-empty and a file exists at the
      // cache path the service gives for it.
      return audioCacheService != null && uri != null && uri.length() > 0 &&
         new File(audioCacheService.getFilePath(uri)).exists();
   }

   // Initialize the audio service and signal it to start playing the track
   // at the specified index in this activity's playlist
   void playTrackAt(int index) {
      if (playlist != null) {
         // Marks the chosen track as current even when no service is bound yet, so the list can
         // highlight it.
         playlist.setCurrentIndex(index);
      }
      // The item comes from the adapter, so updateListView must already have set one.
      AudioItem item = (AudioItem) getListAdapter().getItem(index);
      if (item != null && audioService != null) {
         // The service gets this playlist before the start intent, so the TRACK_INDEX extra refers
         // to it.
         audioService.setPlaylist(playlist);
         audioService.setPlayerType(0);
         audioService.setResumePending(false);

         // Start the service to play this track
         Intent intent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", index);
         startService(intent);
         // Force the track title to refresh
         trackTitleView = null;

         // Bind to the service if not already so we can track its progress
         if (! serviceBound) {
            // The same intent that starts the service is used to bind to it; serviceBinding keeps
            // onStart from binding again before the connection is up.
            serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            // Already bound: the displays refresh at once.
            refreshPlayback();
         }
      }
   }

   // If the player's playlist matches the new playlist, move the new
   // playlist's current track to the track the player is on, then hand
   // the new playlist to the player
   void syncPlayerPlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist playingPlaylist = audioService.getPlaylist();
         if (playingPlaylist != null) {
            // Called before the isIdentical and isSamePlaylist comparisons below.
            Playlist.prepareComparison();
            // When the service already plays the activity's current playlist object, the index is
            // not searched for and the new playlist is handed over as it is.
            if (! playingPlaylist.isIdentical(playlist)) {
               // A different playlist is playing: the method returns and leaves the service's
               // playlist unchanged.
               if (! playingPlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               // The service's current index is kept when it still points at the item the service
               // is playing.
               int newPlaylistTrack = playingPlaylist.getCurrentIndex();
               if (newPlaylistTrack == -1 ||
                  ! AudioItem.isSame(playingPlaylist.getItem(newPlaylistTrack),
                     audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     // Otherwise the playing item is looked up in the new playlist, first as an
                     // item and then by URI; for example, a reload that moves the playing track
                     // from index 3 to 5 sets 5 here.
                     newPlaylistTrack = newPlaylist.indexOf(currentItem);
                     if (newPlaylistTrack == -1) {
                        newPlaylistTrack = newPlaylist.indexOfUri(
                           currentItem.getUri());
                     }
                  }
                  else {
                     newPlaylistTrack = -1;
                  }
               }
               // When no match is found (-1), the new playlist keeps its own current index.
               if (newPlaylist.isValidIndex(newPlaylistTrack)) {
                  newPlaylist.setCurrentIndex(newPlaylistTrack);
               }
            }
            // The new playlist takes the service's playback state, so its rows show what is
            // playing or paused.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         // Also reached when the service has no playlist, which gives it this one.
         audioService.setPlaylist(newPlaylist);
         audioService.setPlayerType(0);
      }
   }

   // Update the status text
   final void setTrackTitle(String title) {
      // statusText is updated even when no title view exists yet, so saved state and the receivers
      // still see the latest text.
      statusText = title;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }

   // Set the total time text
   private void setTotalTime(String time) {
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeView != null) {
         totalTimeView.setText(time);
      }
   }

   /**
    * Maps a RingtoneManager sound type to its display label; any other value throws
    * IllegalArgumentException.
    */
   private String getSoundTypeName(int soundType) {
      String soundTypeName = null;
      switch (soundType) {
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
            throw new IllegalArgumentException("Invalid type: " + soundType);
      }
      return soundTypeName;
   }

   // Set the current time text
   void setCurrentTime(String time) {
      if (loadingView == null) {
         loadingView = (TextView) findViewById(R.id.time_current);
      }
      if (loadingView != null) {
         loadingView.setText(time);
      }
   }

   // Retrieve the seek bar and its progress and update the displays
   // This is called by the broadcast receiver, so can't assume
   // the view has been initialized
   final void refreshPlayback() {
      // Looked up on every call because onStop clears it and a broadcast may arrive first.
      progressBar = (SeekBar) findViewById(R.id.seekbar);
      if (progressBar != null) {
         // The seek bar is disabled unless the service plays this activity's playlist, so it
         // cannot seek another screen's track.
         if (audioService == null || ! isPlayingPlaylist()) {
            progressBar.setEnabled(false);
         }
         else {
            progressBar.setEnabled(true);

            if (audioService.isPrepared()) {
               // The maximum is the service duration, the same units as the positions it reports,
               // so progress maps straight onto the bar.
               progressBar.setMax(audioService.getDuration());

               // See if we need to set the title
               if (trackTitleView == null) {
                  // trackTitleView is null after playTrackAt or onStop, which is when the title
                  // needs refilling from the service.
                  setTrackTitle(audioService.getNowPlayingText());
               }

               // Current position
               final int position = audioService.getPosition();
               // -1 means the service has no position; the bar and text are reset instead.
               if (position != -1) {
                  progressBar.setProgress(position);
                  setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  progressBar.setProgress(0);
                  setCurrentTime("0:00");
               }

               // Duration
               final int duration = audioService.getDuration();
               // An unknown duration of -1 shows "0:00" as the total.
               if (duration != -1) {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else {
                  setTotalTime("0:00");
               }

               if (audioService.isPlaying()) {
                  // Update again in a second while the audio service is playing
                  progressBar.postDelayed(progressUpdater, 1000);
               }
            }
            else {
               // A track that is not prepared has no duration, so only the progress is cleared and
               // the maximum is left as it was.
               progressBar.setProgress(0);
            }
            // The seek listener is set again on each refresh while the service plays this
            // playlist.
            progressBar.setOnSeekBarChangeListener
               (new Audio29049SeekBarProgressListener(this));

            // Always update the play pause buttons appropriately, whether or
            // not any particular tracks are playing
            updatePlayPauseButtons(audioService.isPlaying());
         }
      }
   }

   private boolean isTelephonyAvailable() {
      // A missing TelephonyManager counts as telephony being available; only PHONE_TYPE_NONE makes
      // this false.
      boolean result = true;
      TelephonyManager telephonyManager =
         (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
         result = telephonyManager.getPhoneType() !=
            TelephonyManager.PHONE_TYPE_NONE;
      }
      return result;
   }

   /**
    * Builds a plain-text share intent, choosing the text in order: the service's now-playing text
    * and link, then a label for the playlist's current item, then "listening to" with the activity
    * title.
    */
   private Intent createShareIntent() {
      String currentTrack = "";
      // If the service is playing a track,
      if (audioService != null &&
         audioService.isPrepared()) {
         // prefer the name of the currently playing track for the
         // share text
         currentTrack = audioService.getNowPlayingText();
         // The no_track text counts as no track, so it is never shared.
         if (currentTrack == null || currentTrack.length() <= 0 ||
            currentTrack.equals(getString(R.string.no_track))) {
            currentTrack = "";
         }
         else {
            currentTrack = getString(R.string.listening_to, currentTrack);
         }
         AudioItem item = audioService.getCurrentItem();
         // The service's current item adds its link even when the now-playing text was empty.
         if (item != null && item.hasShareableUri()) {
            if (currentTrack.length() > 0) {
               currentTrack += " ";
            }
            currentTrack += item.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         currentTrack = formatTrackLabel(playlist.getCurrentItem());
      }
      // Every branch ends here, so the shared text is never empty.
      if (currentTrack.length() == 0) {
         currentTrack = getString(R.string.listening_to,
            ActionBarHelper.getTitle(this, colorIndex));
      }

      final Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);

      return shareIntent;
   }

   // Show the progress indicator in the refresh action bar widget
   private void showRefreshProgress() {
      // Before the options menu exists only the pending flag is set; onCreateOptionsMenu calls
      // this again once refreshItem is known.
      if (refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else {
         refreshInProgress = true;
      }
   }

   // Hide the progress indicator in the refresh action bar widget
   final void hideRefreshProgress() {
      // The pending flag is cleared as well, so a spinner requested before the menu was built does
      // not appear later.
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      refreshInProgress = false;
   }

   // Reset the seek bar progress and the current time display
   void resetSeekBarAndTime() {
      if (progressBar == null) {
         progressBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (progressBar != null) {
         progressBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   // Returns whether one of this activity's tracks is currently playing
   // as controlled by our audio service.
   final boolean isPlayingPlaylist() {
      // False when either the service or the playlist is null.
      return audioService != null && playlist != null &&
         playlist.isSamePlaylist(audioService.getPlaylist());
   }

   // Start the progress timer and show the current time text
   void onPaused() {
      // Does nothing until setCurrentTime has looked up loadingView.
      if (controlsHelper != null && loadingView != null) {
         controlsHelper.start();
         loadingView.setVisibility(View.VISIBLE);
      }
   }

   // Stop the progress timer
   void stopProgressTimer() {
      if (controlsHelper != null) {
         controlsHelper.stop();
      }
      // Blinking may have stopped while the time was hidden
      if (loadingView != null) {
         loadingView.setVisibility(View.VISIBLE);
      }
   }

   // The helpers' track info steps: drop the item that was loading,
   void clearTrackInfo() {
      pendingTrackItem = null;
   }

   // start the info dialog scrolled to its top,
   void populateTrackInfo() {
      trackInfoScrollY = 0;
   }

   // and drop the finished or cancelled track info task
   void prepareTrackInfo() {
      trackInfoTask = null;
   }

   // A switch the helpers read; it is off
   boolean refreshControls() {
      return false;
   }

   static String formatTime(int time) {
      // Used by helper classes that format times outside an instance.
      return TimeFormatter.format(time);
   }

   // After the service binds with a sync pending: play the first track,
   void restoreQueue() {
      playTrackAt(0);
   }

   // then clear the pending sync
   void restorePosition() {
      restoreState = false;
   }

   // Refresh the mode indicators once the service is bound
   void onServiceBound() {
      updateIndicators();
   }

   // Drop the cache reference when the cache service goes away
   void onCacheUnbound() {
      listRequest = null;
   }

   // Update the shuffle and repeat indicators
   void updateIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   // Return the shuffle setting for playlists in this activity
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      SharedPreferences settings =
         getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
      if (settings != null) {
         // The saved name wins over the playlist and the service; with nothing saved it is
         // SEQUENTIAL, and an unknown saved name makes valueOf throw.
         mode = PlaylistMode.valueOf(settings.getString(
            "PLAYLIST_MODE",
            PlaylistMode.SEQUENTIAL.name()));
      }
      // Reached only if getSharedPreferences returns null, since getString gives the default name
      // otherwise.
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

   // Return the repeat setting for playlists in this activity
   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      SharedPreferences settings =
         getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
      if (settings != null) {
         // Same order as getPlaylistMode: the saved name, else OFF, with the playlist and service
         // only used when no preferences object is returned.
         mode = RepeatMode.valueOf(settings.getString(
            "REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getRepeatMode();
         }
         else if (audioService != null) {
            mode = audioService.getRepeatMode();
         }
         else {
            mode = RepeatMode.OFF;
         }
      }
      return mode;
   }

   /**
    * Saves the first visible row and the pixel offset of its top edge, which updateListView
    * restores, plus the playback state and current index of the playlist.
    */
   private void saveListPosition() {
      int scrollPosition = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      // An empty list has no child row, so the offset is saved as 0.
      int top = (v == null ? 0 : v.getTop());
      SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putInt("listIndex", scrollPosition);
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
    * Publishes an empty playlist shell carrying the id, load mode and current modes to the
    * playlist manager, and asks its service to fill it from the four track resource arrays and
    * save the result; the reply comes as an expanded or error broadcast.
    */
   final void expandPlaylist() {
      Intent intent = new Intent(
         "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.EXPAND", null,
         getApplicationContext(), Audio29049_PlaylistManager.class);
      // This local shadows the field, which stays unchanged until the receiver installs the
      // expanded playlist.
      Playlist playlist = new PlaylistBuilder(this)
         .setId("Audio29049/playlist_269580_214224_29049")
         .setLoadMode(PlaylistLoadMode.AUTOMATIC)
         .setPlaylistMode(getPlaylistMode())
         .setRepeatMode(getRepeatMode())
         .setActivityClassName(getClass().getName())
         .build();
      if (playlist != null) {
         Audio29049_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audio29049_track_files);
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audio29049_track_titles);
         intent.putExtra(
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio29049_track_descriptions);
         intent.putExtra(
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio29049_track_types);
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
            PLAYLIST_LIST_FILENAME);
         intent.putExtra(
            "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
         startService(intent);
         // The spinner stays up until the receiver sees an expanded broadcast or an expanding
         // error.
         showRefreshProgress();
      }
      else {
         // If build returns null, the existing list is redrawn so the screen still shows the old
         // playlist.
         Toast.makeText(this, R.string.unable_to_expand_playlist,
            Toast.LENGTH_LONG).show();
         updateListView(getListView());
      }
   }

   /**
    * Publishes this activity's playlist to the playlist manager before starting the save, so the
    * request carries only the file name.
    */
   final void savePlaylist() {
      Intent intent = new Intent(
         "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.action.SAVE", null, this,
         Audio29049_PlaylistManager.class);
      intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
         PLAYLIST_LIST_FILENAME);
      Audio29049_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // ActivityTracker runs before the default back handling finishes the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   // Handle onClick messages from registered views
   @Override
   public void onClick(View v) {
      if (v != null) {
         int viewId = v.getId();
         if (viewId == R.id.play) {
            // Play always hands this activity's playlist to the service and starts at its current
            // index, or 0 without a playlist, so it also takes over from another screen's
            // playlist.
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.setPlayerType(0);

               // Start the service to play this track
               Intent intent = new Intent(audioService.getPlayAction(), null, this,
                  audioService.getClass());
               intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX",
                  playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
               startService(intent);
               Analytics.trackEvent("Audio", "Play", "Audio29049");
            }
         }
         else if (viewId == R.id.pause) {
            if (audioService != null) {
               // Pause and stop go to the service whichever playlist it is playing.
               Intent intent = new Intent(audioService.getPauseAction(), null, this,
                  audioService.getClass());
               startService(intent);
            }
         }
         else if (viewId == R.id.stop) {
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
               startService(intent);
            }
         }
         else if (viewId == R.id.prev) {
            // When the service plays this playlist it changes track; otherwise only the current
            // marker moves, with no playback.
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                  audioService.getClass());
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
               Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }
         }
         else if (viewId == R.id.next) {
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(audioService.getNextAction(), null, this,
                  audioService.getClass());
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
               Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }
         }
         else if (viewId == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as on, so the tap switches shuffle off.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            }
            else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
         }
         else if (viewId == R.id.indicator_repeat_box) {
            // Repeat taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
            RepeatMode repeatMode = getRepeatMode();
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
         }
      }
   }

   // Respond to audio list context menu selection
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handledContextItem = false;
      int id = item.getItemId();
      // The item id is the row position that onCreateContextMenu stored; an id of -1 goes straight
      // to the superclass.
      if (id != -1) {
         int groupId = item.getGroupId();
         AudioItem audioItem;
         int position = listOffset + id;
         Intent intent;
         // Group ids pick the action; onCreateContextMenu here adds only groups 1, 2, 3, 4 and 6.
         switch (groupId) {
            case 1: // set as ringtone
               // The enable flag is checked again, and the selection counts as handled even when
               // it is off.
               if (ringtoneEnabled) {
                  setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
               }
               handledContextItem = true;
               break;
            case 2: // set as notification sound
               if (notificationSoundEnabled) {
                  setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
               }
               handledContextItem = true;
               break;
            case 3: // set as alarm sound
               if (alarmSoundEnabled) {
                  setItemAsSound(position, RingtoneManager.TYPE_ALARM);
               }
               handledContextItem = true;
               break;
            case 4: // share
               if (shareEnabled) {
                  intent = null;
                  // The text describes the selected row's track, not the track the service is
                  // playing.
                  if (playlist != null) {
                     AudioItem audioItem2 = playlist.getItem(position);
                     if (audioItem2 != null) {
                        String currentTrack = formatTrackLabel(audioItem2);
                        if (currentTrack.length() == 0) {
                           currentTrack = getString(R.string.listening_to,
                              ActionBarHelper.getTitle(this, colorIndex));
                        }
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);
                        intent = shareIntent;
                     }
                     else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG).show();
                     }
                  }
                  else {
                     Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               handledContextItem = true;
               break;
            case 6: // track info
               if (playlist != null) {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     audioItem.getTrackType().isLiveStream();
                     // showDialog makes onPrepareDialog start the loader for this item, so the
                     // item has to be set first.
                     pendingTrackItem = audioItem;
                     showDialog(DIALOG_GETTING_TRACK_INFO);
                  }
               }
               handledContextItem = true;
               break;
            case 14: // play
               playTrackAt(position);
               Analytics.trackEvent("Audio", "Play", "Audio29049");
               handledContextItem = true;
               break;
            case 15: // resume
               playTrackAt(position);
               Analytics.trackEvent("Audio", "Play", "Audio29049");
               handledContextItem = true;
               break;
            case 16: // pause
               if (audioService != null && playlist != null) {
                  // Pause and stop only act when the row is the current track of the playlist the
                  // service is playing.
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(position)) {
                     audioService.setPlayerType(0);
                     audioService.setResumePending(false);
                     intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                     startService(intent);
                  }
               }
               handledContextItem = true;
               break;
            case 17: // stop
               if (audioService != null && playlist != null) {
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(position)) {
                     audioService.setPlayerType(0);
                     audioService.setResumePending(false);
                     intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                     startService(intent);
                  }
               }
               handledContextItem = true;
               break;
            case 18: // remove from playlist
               if (audioService != null && playlist != null) {
                  boolean playlistChanged = false;
                  // For the current track this seeks the player to 0 and clears the cached
                  // progress; for another row only the cached progress is cleared, and that needs
                  // a bound cache service.
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(position)) {
                     audioService.setPlayerType(0);
                     audioService.setResumePending(false);
                     audioService.seekTo(0);
                     if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                     }
                     playlistChanged = true;
                  }
                  else if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getItemUri(position), 0);
                     playlistChanged = true;
                  }
                  if (playlistChanged) {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               handledContextItem = true;
               break;
            case 11: // download and play
               if (playlist != null) {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null &&
                     audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream()) {
                     // A bound cache service is called directly; otherwise the cache service is
                     // started with a download intent carrying the URI and the autoplay flag.
                     if (audioCacheService != null) {
                        audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                     }
                     else {
                        intent = new Intent(
                           "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(),
                           AudioCacheService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                           audioItem.getUri());
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY",
                           true);
                        startService(intent);
                     }
                     Analytics.trackEvent("Audio", "Play", "Audio29049");
                  }
               }
               handledContextItem = true;
               break;
            case 12: // download without playing
               if (playlist != null) {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null &&
                     audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                     }
                     else {
                        intent = new Intent(
                           "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(),
                           AudioCacheService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                           audioItem.getUri());
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY",
                           false);
                        startService(intent);
                     }
                  }
               }
               handledContextItem = true;
               break;
            case 13: // remove from the download queue
               // Cancelling needs a bound cache service; without one the choice is consumed with
               // no effect.
               if (playlist != null && audioCacheService != null) {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               handledContextItem = true;
               break;
            case 19: // delete the downloaded copy
               if (playlist != null) {
                  audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     // Like downloads, delete falls back to starting the cache service with an
                     // intent when it is not bound.
                     if (audioCacheService != null) {
                        audioCacheService.deleteAudio(audioItem.getUri());
                     }
                     else {
                        intent = new Intent(
                           "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
                           null, getApplicationContext(),
                           AudioCacheService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                           audioItem.getUri());
                        startService(intent);
                     }
                  }
               }
               handledContextItem = true;
               break;
         }
      }
      // Unrecognised groups and id -1 go to the superclass.
      if (handledContextItem == false) {
         return super.onContextItemSelected(item);
      }
      return true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // Set up the player controls here
      ViewStub playButtons = (ViewStub) findViewById(R.id.music_controls);
      if (playButtons != null) {
         playButtons.setLayoutResource(R.layout.music_controls);
         // NO_ID leaves the inflated root with its own id, so later lookups by the layout's ids
         // still work.
         playButtons.setInflatedId(View.NO_ID);

         View inflated;
         inflated = playButtons.inflate();
         if (inflated == null) {
            playButtons.setVisibility(View.GONE);
         }
         else {
            TextView trackMessage =
               (TextView) inflated.findViewById(R.id.track_title);
            if (trackMessage != null) {
               // The default text color is kept if parsing fails.
               try {
                  trackMessage.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException iae) {
                  // Keep the default text color
               }
            }
         }
      }

      // Watch for button clicks
      if (playButton == null) {
         // Buttons are looked up once here and reused; this activity handles every click through
         // onClick.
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
      final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleBox != null) {
         shuffleBox.setOnClickListener(this);
      }
      final View repeatBox = findViewById(R.id.indicator_repeat_box);
      if (repeatBox != null) {
         repeatBox.setOnClickListener(this);
      }

      Analytics.init(this);

      // Set the action bar looks
      if (colorIndex == -1) {
         // The theme is resolved only when colorIndex is still -1.
         colorIndex = ActionBarHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false,
            homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, colorIndex);
      }

      ListView listView = getListView();
      // Long presses on rows open the context menu built in onCreateContextMenu.
      registerForContextMenu(listView);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(),
            R.drawable.audio29049_background_image);
      }

      // Restore the state saved before the activity was recreated
      boolean resumeTrackInfo = false;
      if (savedInstanceState != null) {
         showingTrackInfo =
            savedInstanceState.getBoolean("ShowingTrackInfo");
         // A saved pending item means a track info fetch was cut off; resumeTrackInfo makes the
         // load below use a max age of 0.
         pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingTrackItem != null) {
            resumeTrackInfo = true;
         }
         trackInfoTitle =
            savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum =
            savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist =
            savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear =
            savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast =
            savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDetail =
            savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            // Shows the saved status text before the service reports anything.
            setTrackTitle(statusText);
         }
         // A spinner that was pending before recreation is restored as pending, so
         // onCreateOptionsMenu shows it.
         refreshInProgress =
            savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction =
            savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable =
            savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      // Load an expandable playlist through the playlist manager, otherwise
      // build the playlist from the track resources
      restoreState = false;
      // When the playlist manager is already loading or expanding, no new request is made; its
      // broadcast will deliver the playlist.
      if (! Audio29049_PlaylistManager.isLoadingOrExpanding(this)) {
         int arrayId = R.array.Audio29049_track_types;
         int resId = R.array.Audio29049_track_files;
         // Expandability is decided from the track type and file arrays, and it chooses between
         // the playlist manager and building the playlist here.
         playlistExpandable = Playlist.isExpandable(this, arrayId, resId);
         if (playlistExpandable) {
            needRefreshAction = true;
            // Normally a stored playlist up to one day old is accepted; when a track info dialog
            // is shown or being resumed, a max age of 0 is passed instead.
            if (! showingTrackInfo && ! resumeTrackInfo) {
               loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
            else {
               loadPlaylist(0);
            }
         }
         else {
            // A plain playlist is built from all four resource arrays with the same id as
            // expandPlaylist and shown at once.
            playlist = new PlaylistBuilder(this)
               .setId("Audio29049/playlist_269580_214224_29049")
               .setTracks(this, R.array.Audio29049_track_files,
                        R.array.Audio29049_track_titles,
                        R.array.Audio29049_track_descriptions,
                        R.array.Audio29049_track_types)
               .setLoadMode(PlaylistLoadMode.AUTOMATIC)
               .setPlaylistMode(getPlaylistMode())
               .setRepeatMode(getRepeatMode())
               .setActivityClassName(getClass().getName())
               .build();
            updateListView(listView);
         }
      }
      else {
         // On a fresh start expandability is worked out here; after recreation the bundle has
         // already restored it.
         if (savedInstanceState == null) {
            int arrayId = R.array.Audio29049_track_types;
            int resId = R.array.Audio29049_track_files;
            playlistExpandable = Playlist.isExpandable(this, arrayId, resId);
            needRefreshAction = playlistExpandable;
         }
         // An expansion already running shows the spinner, which waits as pending until the menu
         // exists.
         if (Audio29049_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      // Volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityTracker.onCreate(this);

      ThemeApplier.apply(this);
      Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (d != null) {
         screenRotation = d.getRotation();
      }
   }

   // Build the context menu for a list item
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info =
         (AdapterView.AdapterContextMenuInfo) menuInfo;
      // Adds listOffset to get the playlist index.
      int position = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem audioItem = playlist.getItem(position);
         if (audioItem != null) {
            String title = audioItem.getTitle();
            menu.setHeaderTitle(title);
            // Each item's id is the raw row position; onContextItemSelected adds listOffset again
            // to find the playlist index.
            menu.add(6, info.position, 0,
               R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone item also needs telephony, the same check setItemAsSound makes.
         if (ringtoneEnabled && isTelephonyAvailable()) {
            menu.add(1, info.position, 0,
               R.string.audio_context_menu_ringtone);
         }
         if (notificationSoundEnabled) {
            menu.add(2,
               info.position, 0,
               R.string.audio_context_menu_notification_sound);
         }
         if (alarmSoundEnabled) {
            menu.add(3,
               info.position, 0,
               R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4,
               info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   // Create the dialogs
   @Override
   protected Dialog onCreateDialog(int id) {
      // Each dialog is created once per id; its contents are filled in onPrepareDialog.
      switch (id) {
         case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog loading = new ProgressDialog(this);
            loading.setMessage(getString(R.string.getting_track_info));
            loading.setIndeterminate(true);
            // Cancelling the progress dialog goes to a listener tied to this activity.
            loading.setOnCancelListener(new Audio29049CancelTaskCancelListener(this));
            return loading;

         case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
            // scroll position.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            AlertDialog trackInfoDialog =
               new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok,
                     new Audio29049DismissFlagClickListener(this))
                  .setOnCancelListener(
                     new Audio29049DismissFlagCancelListener(this))
                  .create();
            return trackInfoDialog;

         case DIALOG_ERROR:
            return DialogFactory.create(this);

         default:
            return super.onCreateDialog(id);
      }
   }

   // Set up the action bar menu
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater supportMenuInflater = getSupportMenuInflater();
      supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

      // Set up action bar share button
      if (shareMenuEnabled) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider)
               item.getActionProvider();
            shareActionProvider.setShareHistoryFileName("share_history.xml");
            // The share intent is built when the menu is created, so it shows the track state at
            // that moment.
            shareActionProvider.setShareIntent(createShareIntent());
         }
      } else {
         menu.removeItem(R.id.share);
      }

      ActionBarHelper.inflateCommonMenu(supportMenuInflater, menu);

      // Refresh is offered only for an expandable playlist; a spinner requested earlier is shown
      // now that refreshItem exists.
      if (needRefreshAction) {
         refreshItem = menu.findItem(R.id.refresh);
         if (refreshInProgress) {
            showRefreshProgress();
         }
      }
      else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   // Do cleanup when the activity is destroyed
   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);

      super.onDestroy();

      // Clean up the track info task
      if (trackInfoTask != null) {
         // Cancelled with interruption so a loader still running stops after the activity is gone.
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      pendingTrackItem = null;
      // Free the service
      audioService = null;

      // Dump the view references
      if (backgroundImage != null) {
         // Both the image and the background drawable are released.
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   // Call playTrackAt when an item in the list is selected
   @Override
   protected void onListItemClick(ListView l, View v, int position,
      long id) {
      // Figure out where we are in the list
      int offset = listOffset + position;
      // A negative index is skipped, so nothing is played.
      if (offset >= 0) {
         playTrackAt(offset);
         Analytics.trackEvent("Audio", "Play", "Audio29049");
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handledOptionsItem = false;
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
               startService(intent);
            }
            handledOptionsItem = true;
            break;

         case R.id.refresh:
            // The scroll is saved before the expansion replaces the list, and updateListView
            // restores it afterwards.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio29049");
            Analytics.logEvent("Audio", "Refresh", null);
            handledOptionsItem = true;
            break;

         case R.id.share:
            handledOptionsItem = true;
            final Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            break;

         case R.id.shuffle_mode_on:
            // Shuffle choices leave handledOptionsItem false, so the item still goes on to
            // ActionBarHelper and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

         case R.id.repeat_mode_off:
            // Repeat choices are applied and counted as handled only when a playlist exists.
            if (playlist != null) {
               handledOptionsItem = true;
               setRepeatMode(RepeatMode.OFF, null);
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null) {
               handledOptionsItem = true;
               setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null) {
               handledOptionsItem = true;
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;

         case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track,
               Toast.LENGTH_LONG).show();
            handledOptionsItem = true;
            break;
         default:
            break;
      }
      if (handledOptionsItem) {
         return true;
      }
      return ActionBarHelper.handleMenuItem(this, item) ||
         super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();

      // Saved on every pause, so the scroll and current track survive even without a saved
      // instance state.
      saveListPosition();

      retainingInstance = false;
   }

   // Prepare dialogs for presentation
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Each section's heading, divider and text are shown only when its value is non-empty, and
      // hidden otherwise.
      if (id == DIALOG_TRACK_INFO) {
         if (showingTrackInfo) {
            if (trackInfoView != null) {
               TextView titleText = (TextView)
                  trackInfoView.findViewById(R.id.title_text);
               if (titleText != null) {
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                     titleText.setText(trackInfoTitle);
                  }
                  else {
                     // A missing title shows a placeholder instead of an empty line.
                     titleText.setText(getString(R.string.track_has_no_title));
                  }
               }
               View artistHeading =
                  trackInfoView.findViewById(R.id.artist_heading);
               View artistLine =
                  trackInfoView.findViewById(R.id.artist_line);
               TextView artistText = (TextView)
                  trackInfoView.findViewById(R.id.artist_text);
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
               View albumHeading =
                  trackInfoView.findViewById(R.id.album_heading);
               View albumLine =
                  trackInfoView.findViewById(R.id.album_line);
               TextView albumText = (TextView)
                  trackInfoView.findViewById(R.id.album_text);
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
               View yearHeading =
                  trackInfoView.findViewById(R.id.year_heading);
               View yearLine =
                  trackInfoView.findViewById(R.id.year_line);
               TextView yearText = (TextView)
                  trackInfoView.findViewById(R.id.year_text);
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
               View shoutcastHeading =
                  trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLine =
                  trackInfoView.findViewById(R.id.shoutcast_line);
               TextView shoutcastText = (TextView)
                  trackInfoView.findViewById(R.id.shoutcast_text);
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
               View descriptionHeading =
                  trackInfoView.findViewById(R.id.description_heading);
               View descriptionLine =
                  trackInfoView.findViewById(R.id.description_line);
               TextView descriptionText = (TextView)
                  trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDetail != null &&
                  trackInfoDetail.length() > 0) {
                  if (descriptionHeading != null) {
                     descriptionHeading.setVisibility(View.VISIBLE);
                  }
                  if (descriptionLine != null) {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }
                  if (descriptionText != null) {
                     descriptionText.setText(trackInfoDetail);
                     descriptionText.setVisibility(View.VISIBLE);
                     ScrollView scrollView = (ScrollView)
                        trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null) {
                        // Scrolling is posted so it runs after the dialog has laid out its text.
                        scrollView.post(new
                           Audio29049ScrollToPositionRunnable(this, scrollView));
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
      }
      else if (id == DIALOG_GETTING_TRACK_INFO) {
         AudioItem item = pendingTrackItem;
         if (item != null) {
            // Live streams are read with AssetFileTask on the URI; other tracks use
            // AudioInfoLoader on the URI, or AssetTrackInfoLoader on an opened asset when the
            // track is an asset.
            if (item.getTrackType().isLiveStream()) {
               pendingTrackItem = item;
               Audio29049TrackInfoCallback callback =
                  new Audio29049TrackInfoCallback(this, item);
               AssetFileTask assetTask = new AssetFileTask(callback);
               trackInfoTask = assetTask;
               assetTask.execute(item.getUri());
            }
            else {
               pendingTrackItem = item;
               Audio29049TrackInfoCallback2 callback =
                  new Audio29049TrackInfoCallback2(this, item);
               if (item.isAsset()) {
                  AssetTrackInfoLoader task =
                     new AssetTrackInfoLoader(callback);
                  trackInfoTask = task;
                  try {
                     String itemFilename = item.getUri();
                     String playlistAssetFolder =
                        playlist != null ? playlist.getFolder() : null;
                     // The asset path is prefixed with the playlist folder when there is one; for
                     // example folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
                     if (playlistAssetFolder != null &&
                        ! "".equals(playlistAssetFolder)) {
                        itemFilename = playlistAssetFolder +
                           "/" + itemFilename;
                     }
                     task.execute(getAssets().openFd(itemFilename));
                  }
                  catch (IOException ioe) {
                     // When the asset cannot be opened the task and pending item are cleared and a
                     // fallback is posted for the item.
                     ioe.printStackTrace();
                     trackInfoTask = null;
                     pendingTrackItem = null;
                     if (handler != null) {
                        handler.post(new
                           Audio29049ShowTrackInfoFallback(this, item));
                     }
                  }
               }
               else {
                  AudioInfoLoader task = new AudioInfoLoader(callback);
                  trackInfoTask = task;
                  task.execute(item.getUri());
               }
            }
         }
         else {
            // Without a pending item an error toast is posted and the failure is logged.
            if (handler != null) {
               handler.post(new Audio29049TrackInfoErrorToast(this));
            }
            Analytics.logEvent("Audio", "Show Track Info",
               "Error (AudioItem null)");
         }
      }
      else if (id == DIALOG_ERROR) {
         DialogFactory.prepare(dialog);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Check the appropriate shuffle mode menu item
      MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
      if (shuffleMenu != null) {
         SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
         if (shuffleSubMenu != null) {
            // Checks the shuffle submenu item that matches the saved mode, so the menu shows the
            // current choice.
            int id = getPlaylistMode() == PlaylistMode.SEQUENTIAL
               ? R.id.shuffle_mode_off
               : R.id.shuffle_mode_on;
            MenuItem item = shuffleSubMenu.findItem(id);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }

      // Check the appropriate repeat mode menu item
      MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
      if (repeatModeMenu != null) {
         SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
         if (repeatModeSubMenu != null) {
            RepeatMode repeatMode = getRepeatMode();
            int id = 0;
            // Any unmatched repeat mode checks the off item.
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
                  break;
            }
            MenuItem item = repeatModeSubMenu.findItem(id);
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

      // Try refreshing the playlist
      if (playlistExpandable) {
         // Nothing is refreshed for a playlist that cannot be expanded.
         ActivityTracker.onRestart();
         PlaylistStatus status = Audio29049_PlaylistManager.readStatus(this);
         // An EXPANDED status expands again, SAVED reloads with a one-day limit, and any other
         // status leaves the playlist as it is.
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(DateUtils.DAY_IN_MILLIS);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // The list state is only stored here; onResume applies it once the list can take it.
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();

      // Restore the list position
      if (listState != null) {
         // Applied once and cleared, so a later resume does not jump back to it.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Cleared again in onPause.
      retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);

      // Save the list position
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);

      // Only a fetch still in progress is saved, which onCreate uses to restart it.
      if (pendingTrackItem != null) {
         savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
      }
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The dialog's scroll offset is saved only while the dialog is showing.
      if (showingTrackInfo && trackInfoView != null) {
         View v = trackInfoView.findViewById(R.id.scrollview);
         if (v != null) {
            trackInfoScrollY = v.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription", trackInfoDetail);
      // Saves the pending spinner flag so it can be restored after recreation.
      savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      savedInstanceState.putString("StatusText", statusText);
   }

   // Bind to the audio service and register the broadcast receivers
   @Override
   protected void onStart() {
      super.onStart();

      ActivityTracker.onStart(this);

      ActionBarHelper.updateActionBar(
          getSupportActionBar(), colorIndex);

      playerType = PodcastPreferences.getPlayerType(this);

      // Bind to the audio service
      if (! serviceBound && ! serviceBinding) {
         serviceBinding = true;
         Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null,
            this, AudioService.class);
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      // Start listening for broadcasts from the AudioService
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter =
            new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
         intentFilter.addAction(
            "com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Audio29049$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      // Start listening for broadcasts from the SetRingtoneService
      if (setRingtoneReceiver == null) {
         IntentFilter intentFilter =
            new IntentFilter(
               "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Audio29049$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, intentFilter);
         }
      }

      // Start listening for broadcasts from the PlaylistManager
      if (playlistReceiver == null) {
         IntentFilter intentFilter =
            new IntentFilter(
               "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction(
            "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction(
            "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction(
            "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction(
            "com.dalvitix.dev4.Igboaudiobible.Audio29049.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio29049$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, intentFilter);
         }
      }

      // Refreshes the controls right away instead of waiting for the first broadcast.
      refreshPlayback();

      Analytics.start(this, "Audio");
   }

   // Do stuff when activity stops; unhook from the service, clean up listeners
   @Override
   protected void onStop() {
      super.onStop();
      // The playlist is saved on stop unless the playlist manager is already saving or expanding.
      if (playlistExpandable && ! Audio29049_PlaylistManager.isSavingOrExpanding(this)) {
         // Save the playlist
         savePlaylist();
      }

      // Cancel any pending load task
      if (loadTask != null) {
         // The load task is cancelled with interruption and forgotten.
         loadTask.cancel(true);
         loadTask = null;
      }

      // Release the connection to the service since this activity cannot
      // receive callbacks any longer nor can the user control anything
      if (serviceBound || serviceBinding) {
         unbindService(audioConnection);
         serviceBound = false;
         serviceBinding = false;
      }

      // Stop listening for broadcasts from the AudioService
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      // Stop listening for broadcasts from the SetRingtoneService
      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }

      // Stop listening for broadcasts from the PlaylistManager
      if (playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Cached views are cleared so refreshPlayback and setTrackTitle look them up again after a
      // restart.
      trackTitleView = null;
      progressBar = null;
      // Clears the spinner and any pending request, since the playlist receiver is no longer
      // registered to hide it.
      hideRefreshProgress();

      ActivityTracker.onStop(this);

      Analytics.stop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      // Nothing to do when the user leaves the activity
   }
}
