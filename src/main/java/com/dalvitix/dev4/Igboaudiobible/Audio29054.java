/*
 * Shows one fixed audio playlist in a list screen and drives playback through a bound
 * AudioService. The playlist is either built directly from four resource arrays or, when
 * expandable, loaded from or expanded into a JSON file by the Audio29054_PlaylistManager service.
 * The manager's results arrive through a receiver and its static current playlist. onStart binds
 * the service and registers three receivers that mirror playback onto the seek bar, buttons and
 * title; onStop saves, unbinds and unregisters. Shuffle and repeat modes live in a shared
 * preferences file, while list scroll and playback position go to the activity's own preferences
 * on pause.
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

public class Audio29054 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Last text given to setTrackTitle, kept even when the title view is missing. The service
    * receiver compares it with the no-track string, and it survives recreation as StatusText.
    */
   String statusText;
   String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
      trackInfoYear, trackInfoShoutcast, trackInfoDescription;

   private View trackInfoView;
   /**
    * Set while the track info dialog is to be filled. It is saved and restored with the instance
    * state and checked by onPrepareDialog and onSaveInstanceState.
    */
   boolean showingTrackInfo;
   int scrollY;
   /**
    * Track whose details dialog 3 loads. It is saved as GettingTrackInfo, and cleared in onDestroy
    * or when its asset cannot be opened.
    */
   AudioItem pendingTrack;
   /**
    * Running track-info loader; onDestroy cancels it with interruption.
    */
   TrackInfoTask3 infoTask;
   /**
    * Cancelled with interruption and cleared in onStop.
    */
   private AudioActivityCacheSyncTask trackInfoTask;
   /**
    * Bound player service, cleared in onDestroy; most callers test it for null before use.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;
   boolean cacheServiceBound;
   private PlayerType playerType = PlayerType.STREAM;
   private Toast statusToast = null;
   /**
    * serviceBound and bindingInProgress together keep onStart from binding twice and tell onStop
    * whether unbindService is needed.
    */
   boolean serviceBound = false;
   private boolean bindingInProgress = false;
   private static boolean autoStart = true;
   /**
    * Each of these flags gates both the context menu entry that onCreateContextMenu adds and the
    * matching handler in onContextItemSelected.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   /**
    * Decides whether onCreateOptionsMenu keeps the share action or removes it.
    */
   private boolean shareMenuEnabled = true;
   private static HomeAsUpPolicy actionBarHelper;
   /**
    * -1 marks the theme as not yet resolved; onCreate looks it up only in that case.
    */
   int themeIndex = -1;
   boolean blinkVisible = false;

   private Audio29054$AudioServiceReceiver audioServiceReceiver;
   private Audio29054$SetRingtoneReceiver ringtoneReceiver;
   private Audio29054$PlaylistManagerReceiver playlistReceiver;

   /**
    * Created with the activity, so runnables posted to it run on the main thread.
    */
   private final Handler handler = new Handler();

   /**
    * Added to each list position to get the playlist index, in both context menu methods and in
    * onListItemClick.
    */
   private int listOffset;
   /**
    * Display rotation, captured at the end of onCreate.
    */
   private int rotation_ = -1;
   /**
    * List view state, saved in onSaveInstanceState and onRestoreInstanceState. onResume applies it
    * once, after the adapter is in place, then clears it.
    */
   private Parcelable listState;
   private boolean retainingConfig;

   /**
    * Refresh menu item whose action view shows the indeterminate progress spinner. It is null
    * until the menu is built, or when the refresh action is removed.
    */
   private MenuItem refreshItem;
   /**
    * Records a showProgress call made before refreshItem existed, so onCreateOptionsMenu can start
    * the spinner later. It is saved across recreation.
    */
   private boolean progressWhenReady;
   /**
    * Whether the refresh item stays in the options menu; it is set for expandable playlists.
    */
   private boolean needRefreshAction;

   Playlist playlist;
   CacheStore playlistLoader;

   /**
    * When set, the next refreshListAdapter call with a bound service starts track 0 if the service
    * is stopped, or paused on another playlist. That call then clears the flag.
    */
   boolean needsSync;
   /**
    * True when the track arrays describe an expandable playlist. It chooses between the
    * manager-backed load path and direct building in onCreate, and it enables saving in onStop and
    * reloading in onRestart.
    */
   private boolean playlistExpandable;

   /**
    * Background view, filled in onCreate and released in onDestroy.
    */
   private ImageView backgroundImage;

   private TextView timeTotal;
   private ImageButton playButton;
   private ImageButton pauseButton;

   private TextView trackTitle;
   TextView timeCurrent;
   SeekBar seekBar;

   /**
    * Connections for the player and cache services. unbindService in onStop passes
    * playerConnection, so it must be the same object that bindService received.
    */
   private ServiceConnection playerConnection = new AudioServiceConnection2(this);
   private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

   /**
    * Timer that startProgressTimer runs while playback is paused and stopProgressTimer halts for
    * other states.
    */
   ProgressTimer progressTimer = new ProgressTimer(new ScrollIndicatorBlinkRunnable(this));

   /**
    * Posted on the seek bar one second after refreshSeekBar finds the service playing.
    */
   Runnable progressUpdater = new ProgressUpdateRunnable2(this);

   static {
      actionBarHelper = new HomeAsUpPolicy();
   }

   /**
    * Builds share text for an item. It takes the title, then the non-empty artist, album and year
    * in parentheses, joined by ", ", then the URI when the item has a shareable one; with no
    * title, the URI alone is used. For title T, artist A and no album or year, the text is "T
    * (A)". Non-empty text is wrapped in the listening_to string, and a null item or nothing to
    * show gives "".
    */
   private String describeTrack(AudioItem audioItem) {
      String text;
      if (audioItem != null) {
         text = audioItem.getTitle();
         if (text != null && text.length() > 0) {
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
               String details = text + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum) {
                     details = details + ", " + album;
                  }
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               } else if (hasAlbum) {
                  details = details + album;
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               } else if (hasYear) {
                  details = details + year;
               }
               text = details + ")";
            }
            if (audioItem.hasShareableUri()) {
               if (text.length() > 0) {
                  text = text + " ";
               }
               text = text + audioItem.getUri();
            }
         } else {
            String source = audioItem.getUri();
            if (source != null && source.length() > 0) {
               text = audioItem.getUri();
            } else {
               text = "";
            }
         }
      } else {
         text = "";
      }
      return text.length() > 0 ? getString(R.string.listening_to, text) : "";
   }

   /**
    * Moves the local playlist to the chosen index. When that row exists and the service is bound,
    * it hands the playlist to the service, clears resume-pending, and starts the service with the
    * play action and a TRACK_INDEX extra.
    */
   void playTrack(int paramInt) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(paramInt);
      }
      if (((AudioItem)getListAdapter().getItem(paramInt) != null) && (this.audioService != null)) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.setPlayerType(0);
         this.audioService.setResumePending(false);
         Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", paramInt);
         startService(localIntent);
         // Dropping the cached title view makes refreshSeekBar set the title from the service's
         // now-playing text.
         this.trackTitle = null;
         if (!this.serviceBound) {
            this.bindingInProgress = true;
            // The connection callback takes over once bound; when already bound, the seek bar is
            // refreshed at once.
            bindService(localIntent, playerConnection, Context.BIND_AUTO_CREATE);
         } else {
            refreshSeekBar();
         }
      }
   }
   
   /**
    * Asks the playlist manager to rebuild the playlist from the four track resource arrays and
    * save it afterwards. The playlist built here carries the fixed id and the current modes, and
    * it is published as the manager's current playlist before the request is sent. The spinner
    * shown next is hidden by the EXPANDED or ERROR_EXPANDING broadcast. If the builder returns
    * null, a toast appears and the list keeps the existing playlist.
    */
   final void expandPlaylist() {
      Intent i = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio29054_PlaylistManager.class);
      Playlist expandedPlaylist = new PlaylistBuilder(this).setId("Audio29054/playlist_269580_214224_29054").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityClassName(this.getClass().getName()).build();
      if (expandedPlaylist != null) {
         Audio29054_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
         i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29054_track_files);
         i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29054_track_titles);
         i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29054_track_descriptions);
         i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29054_track_types);
         i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29054_playlist.json");
         i.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(i);
         this.showProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.refreshListAdapter(this.getListView());
      }
   }
   
   /**
    * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF. Enum.valueOf throws on
    * an unknown stored name and never returns null, so the playlist, service and OFF fallbacks
    * apply only when the preferences object is null.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode rm = null;
      SharedPreferences prefs = this.getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity",
            Context.MODE_PRIVATE);
      if (prefs != null) {
         rm = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (rm == null) {
         rm = playlist != null ? playlist.getRepeatMode()
               : audioService != null ? audioService.getRepeatMode()
                     : RepeatMode.OFF;
      }
      return rm;
   }
   
   /**
    * Same scheme as getRepeatMode, for PLAYLIST_MODE with a SEQUENTIAL default.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode pm = null;
      SharedPreferences prefs = this
            .getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                  Context.MODE_PRIVATE);
      if (prefs != null) {
         pm = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }
      if (pm == null) {
         pm = playlist != null ? playlist.getPlaylistMode()
               : audioService != null ? audioService.getPlaylistMode()
                     : PlaylistMode.SEQUENTIAL;
      }
      return pm;
   }

   /**
    * Asks the manager service to load the saved JSON playlist and passes the age limit in
    * milliseconds unchanged. The playlist receiver handles the PLAYLIST_LOADED and
    * PLAYLIST_NOT_LOADED outcomes.
    */
   private void loadPlaylist(long paramLong) {
      Intent localIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.action.LOAD", null, this, Audio29054_PlaylistManager.class);
      localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29054_playlist.json");
      localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
      startService(localIntent);
   }

   /**
    * Shows the current playlist: the first call creates the adapter, and later calls swap its
    * playlist. The saved scroll position is reapplied each time, so a reloaded or expanded list
    * keeps its place. Does nothing when the list view is null.
    */
   void refreshListAdapter(ListView paramListView) {
      if (paramListView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio29054));
         } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
            if (playlistAdapter != null) {
               playlistAdapter.setPlaylist(this.playlist);
            }
         }
         // getPreferences is the activity's own file, written by savePlaybackPosition; index 0 and
         // offset 0 apply when nothing was saved.
         SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
         if (sharedPreferences != null) {
            int i = sharedPreferences.getInt("listIndex", 0);
            int j = sharedPreferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(i, j);
         }
         // needsSync is used once. Track 0 starts only if the service is stopped, or paused on a
         // different playlist, and the flag is cleared even when nothing starts.
         if ((this.needsSync) && (this.playlist != null) && (this.audioService != null)) {
            boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
               playTrack(0);
            }
            this.needsSync = false;
         }
      }
   }

   /**
    * SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
    */
   private void updateShuffleIndicator(PlaylistMode mode) {
      ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
      if (indicator != null) {
         switch (mode) {
         case SEQUENTIAL:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            indicator.setImageDrawable(getResources()
                  .getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }

   /**
    * Applies a shuffle mode to the local playlist and to the service's copy, updates the
    * indicator, stores the mode, and shows statusText when it is non-empty.
    */
   private void setShuffleMode(PlaylistMode mode,
         String statusText) {
      if (this.playlist != null) {
         this.playlist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE) {
            // Choosing SHUFFLE reshuffles the local playlist each time, even if it was already
            // shuffled.
            this.playlist.shuffle();
         }
      }
      Playlist audioPlaylist;
      if (this.audioService != null) {
         audioPlaylist = this.audioService.getPlaylist();
      } else {
         audioPlaylist = null;
      }
      if (audioPlaylist != null) {
         audioPlaylist.setPlaylistMode(mode);
         // The service copy is shuffled only when its order differs from the local playlist's, or
         // when there is no local playlist. A copy already in the same order keeps it, so the list
         // and playback agree.
         if ((mode == PlaylistMode.SHUFFLE)
               && (this.playlist != null ? !audioPlaylist.hasSameOrder(this.playlist) : true)) {
            audioPlaylist.shuffle();
         }
      }
      updateShuffleIndicator(mode);
      SharedPreferences prefs = this.getSharedPreferences(
            "com.dalvitix.dev4.Igboaudiobible.AudioActivity",
            Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null) {
            edit.putString("PLAYLIST_MODE", mode.name());
            // commit writes the change before returning.
            edit.commit();
         }
      }
      if (statusText != null && statusText.length() > 0) {
         showToast(statusText);
      }
   }
   
   /**
    * Reuses one Toast, so a new message replaces the text of the one on screen instead of queuing
    * another. Null or empty text shows nothing.
    */
   private void showToast(String paramString) {
      if ((paramString != null) && (paramString.length() > 0)) {
         if (this.statusToast == null) {
            this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (this.statusToast != null) {
            this.statusToast.setText(paramString);
            this.statusToast.show();
         }
      }
   }

   /**
    * OFF, ONE_TRACK and ALL_TRACKS map to their icons; any other value shows the off icon.
    */
   private void updateRepeatIndicator(RepeatMode mode) {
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
    * Same steps as setShuffleMode, for repeat: service, local playlist, indicator, preferences
    * (0x0000 is MODE_PRIVATE), then the optional toast.
    */
   private void setRepeatMode(RepeatMode repeatMode, String paramString) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity",
              0x0000);
      if (sharedPreferences != null) {
         SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if ((paramString != null) && (paramString.length() > 0)) {
         showToast(paramString);
      }
   }

   /**
    * Returns true when no telephony manager is available or the phone type is anything other than
    * PHONE_TYPE_NONE (0). A false result hides the ringtone entry and refuses a type 1 request.
    */
   private boolean isTelephonyIdle() {
      TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
      return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
   }
   
   /**
    * Builds the share intent from the best source available. A prepared service gives its
    * now-playing text plus the current item's shareable URI; otherwise describeTrack describes the
    * playlist's current item.
    */
   private Intent createShareIntent() {
      String text = "";
      if (this.audioService != null && this.audioService.isPrepared()) {
         String name = this.audioService.getNowPlayingText();
         if ((name != null) && (name.length() > 0)
               && !name.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, name);
         }
         AudioItem audioItem = this.audioService.getCurrentItem();
         if ((audioItem != null) && (audioItem.hasShareableUri())) {
            if (text.length() > 0) {
               text += " ";
            }
            text += audioItem.getUri();
         }
      } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
         text = this.describeTrack(this.playlist.getCurrentItem());
      }
      // Fall back to the title when there is nothing to describe.
      String shareText = text.length() == 0
            ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex))
            : text;
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("text/plain");
      i.putExtra(Intent.EXTRA_TEXT, shareText);
      return i;
   }
   
   /**
    * Shows the spinner in the refresh item now or, if the menu does not exist yet, marks it to be
    * shown when onCreateOptionsMenu runs.
    */
   private void showProgress() {
      if (refreshItem != null) {
         refreshItem
               .setActionView(R.layout.actionbar_indeterminate_progress);
         this.progressWhenReady = false;
      } else {
         this.progressWhenReady = true;
      }
   }

   /**
    * Clears the spinner and any pending request for it.
    */
   final void hideProgress() {
      if (this.refreshItem != null) {
         this.refreshItem.setActionView(null);
      }
      this.progressWhenReady = false;
   }
   
   /**
    * Hands a newly loaded playlist to the service without disturbing playback, and does nothing
    * without a service or a playlist. If the service holds a different playlist, the new one is
    * not handed over. If it holds the same playlist but not an identical copy, the track the
    * service is on is located in the new list. The playback state is then copied, and the list
    * goes to the service.
    */
   void applyPlaylist(Playlist playlist) {
      if (this.audioService == null) {
         return;
      }
      if (playlist == null) {
         return;
      }
      Playlist audioPlaylist = this.audioService.getPlaylist();
      if (audioPlaylist != null) {
         Playlist.prepareComparison();
         // Compares with the activity field, which the receivers set to the same object before
         // calling this method.
         if (!audioPlaylist.isIdentical(this.playlist)) {
            if (!audioPlaylist.isSamePlaylist(playlist)) {
               return;
            }
            // The service playlist's index is kept only if it points at the service's current
            // item. Otherwise the item is searched for in the new list, first with indexOf and
            // then by URI. Example: if the service is at index 4 but its current item sits at 6 in
            // the new list, index 4 fails the check and indexOf finds 6. A kept index is reused
            // unchanged in the new list.
            int audioPlaylistIndex = audioPlaylist.getCurrentIndex();
            if ((audioPlaylistIndex == -1)
                  || (!AudioItem.isSame(audioPlaylist.getItem(audioPlaylistIndex), this.audioService.getCurrentItem()))) {
               AudioItem i = this.audioService.getCurrentItem();
               if (i != null) {
                  audioPlaylistIndex = playlist.indexOf(i);
                  if (audioPlaylistIndex == -1) {
                     audioPlaylistIndex = playlist.indexOfUri(i.getUri());
                  }
               } else {
                  audioPlaylistIndex = -1;
               }
            }
            // An index of -1 or one out of range leaves the new list's current index as it was.
            if (playlist.isValidIndex(audioPlaylistIndex)) {
               playlist.setCurrentIndex(audioPlaylistIndex);
            }
         }
         // Copied whenever the service has a playlist, whether identical or not.
         playlist.setPlaybackState(this.audioService.getState());
      }
      this.audioService.setPlaylist(playlist);
      this.audioService.setPlayerType(0);
   }

   private void setTotalTime(String paramString) {
      if (this.timeTotal == null) {
         this.timeTotal = ((TextView)findViewById(R.id.time_total));
      }
      if (this.timeTotal != null) {
         this.timeTotal.setText(paramString);
      }
   }

   /**
    * Maps ringtone type 1, 2 or 4 to its display name for toasts; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int paramInt) {
      String str;
      switch (paramInt) {
         default:
            throw new IllegalArgumentException("Invalid type: " + paramInt);
         case 1:
            str = getString(R.string.ringtone);
            break;
         case 2:
            str = getString(R.string.notification_sound);
            break;
         case 4:
            str = getString(R.string.alarm_sound);
      }
      return str;
   }

   /**
    * Checks, in order, that external storage is mounted, a playlist exists, the index names an
    * item, the item is not a live stream, and, for type 1, that isTelephonyIdle returns true. Each
    * failed check shows its own toast. If all pass, SetRingtoneService receives the item, the
    * playlist folder and the type.
    */
   private void setAsRingtone(int int1, int int2) {
      if ("mounted".equals(Environment.getExternalStorageState())) {
         if (this.playlist != null) {
            AudioItem localAudioItem;
            if (this.playlist.isValidIndex(int1)) {
               localAudioItem = this.playlist.getItem(int1);
            } else {
               localAudioItem = null;
            }
            if (localAudioItem != null) {
               if (localAudioItem.getTrackType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(int2)), Toast.LENGTH_LONG).show();
               } else if (!isTelephonyIdle() && int2 == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent localIntent = new Intent(this, SetRingtoneService.class);
                  localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                  localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", int2);
                  startService(localIntent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(int2)), Toast.LENGTH_LONG).show();
      }
   }

   void setCurrentTime(String paramString) {
      if (this.timeCurrent == null) {
         this.timeCurrent = ((TextView)findViewById(R.id.time_current));
      }
      if (this.timeCurrent != null) {
         this.timeCurrent.setText(paramString);
      }
   }

   /**
    * statusText is updated before the view lookup, so the value is kept even when the title view
    * is not inflated.
    */
   final void setTrackTitle(String paramString) {
      this.statusText = paramString;
      if (this.trackTitle == null) {
         this.trackTitle = ((TextView)findViewById(R.id.track_title));
      }
      if (this.trackTitle != null) {
         this.trackTitle.setText(paramString);
      }
   }

   /**
    * Zeroes the seek bar and the current-time label, as the Stopped state requires.
    */
   void resetSeekBar() {
      if (this.seekBar == null) {
         this.seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if (this.seekBar != null) {
         this.seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   /**
    * True only when the bound service's playlist is the same playlist this screen shows. Receivers
    * and controls use it to decide whether playback belongs here.
    */
   final boolean isPlayingPlaylist() {
      return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
   }

   /**
    * Looks up the seek bar again on each call, because onStop clears the field, and disables it
    * unless the service plays this playlist. For a prepared track it sets the maximum to the
    * duration, the progress, the time labels ("0:00" when position or duration is -1), and the
    * title if the title view was dropped. While playing, it schedules progressUpdater one second
    * later. The listener and the play buttons are then refreshed.
    */
   final void refreshSeekBar() {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
      if (this.seekBar != null) {
         if ((this.audioService == null) || (!isPlayingPlaylist())) {
            this.seekBar.setEnabled(false);
            return;
         }
         this.seekBar.setEnabled(true);
         if (this.audioService.isPrepared()) {
            this.seekBar.setMax(this.audioService.getDuration());
            if (this.trackTitle == null) {
               setTrackTitle(this.audioService.getNowPlayingText());
            }
            int i1 = this.audioService.getPosition();
            if (i1 != -1) {
               this.seekBar.setProgress(i1);
               setCurrentTime(TimeFormatter.format(i1));
            } else {
               this.seekBar.setProgress(0);
               setCurrentTime("0:00");
            }
            int i3 = this.audioService.getDuration();
            if (i3 != -1) {
               setTotalTime(TimeFormatter.format(i3));
            } else {
               setTotalTime("0:00");
            }
            if (this.audioService.isPlaying()) {
               this.seekBar.postDelayed(this.progressUpdater, 1000L);
            }
         } else {
            // An unprepared track shows zero progress but keeps the bar enabled.
            this.seekBar.setProgress(0);
         }
         this.seekBar
               .setOnSeekBarChangeListener(new AudioActivitySeekBarListener(
                     this));
         updatePlayButtons(audioService.isPlaying());
      }
   }

   /**
    * Stores the first visible row and its top offset in pixels (negative when partly scrolled
    * off), which refreshListAdapter restores. It also stores the playlist's playback state name
    * and current index.
    */
   private void savePlaybackPosition() {
      int i1 = getListView().getFirstVisiblePosition();
      View localView = getListView().getChildAt(0);
      int i2 = localView == null ? 0 : localView.getTop();
      SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
      if (sharedPreferences != null) {
         SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", i1);
            editor.putInt("listTop", i2);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlaybackState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * Publishes the activity's playlist as the manager's current playlist, the same hand-off
    * expandPlaylist uses, then asks the manager to save it to the JSON file.
    */
   final void savePlaylist() {
      Intent localIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.action.SAVE", null, this, Audio29054_PlaylistManager.class);
      localIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29054_playlist.json");
      Audio29054_PlaylistManager.setCurrentPlaylist(this.playlist);
      startService(localIntent);
   }

   /**
    * Does nothing until setCurrentTime, directly or through refreshSeekBar, has found the time
    * label.
    */
   void startProgressTimer() {
      if ((this.progressTimer != null) && (this.timeCurrent != null)) {
         this.progressTimer.start();
         this.timeCurrent.setVisibility(View.VISIBLE);
      }
   }

   void stopProgressTimer() {
      if (this.progressTimer != null) {
         this.progressTimer.stop();
      }
      // A blink may have left the time hidden.
      if (this.timeCurrent != null) {
         this.timeCurrent.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Reads both modes from preferences and refreshes both icons.
    */
   void updateIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   /**
    * When both buttons exist, exactly one of them is visible. Pause shows only when playing is
    * true and the service plays this playlist; play shows otherwise.
    */
   void updatePlayButtons(boolean playing) {
      boolean playingPlaylist = false;
      if (playing && isPlayingPlaylist()) {
         playingPlaylist = true;
      }
      if (playButton == null) {
         playButton = ((ImageButton) findViewById(R.id.play));
      }
      if (playButton != null) {
         if (playingPlaylist) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = ((ImageButton) findViewById(R.id.pause));
      }
      if (pauseButton != null) {
         if (playingPlaylist) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True when the cache service is bound, the source is non-empty, and the cache's file for it
    * exists on disk.
    */
   boolean existsInAudioCache(String source) {
      return this.audioCacheService != null && source != null && source.length() > 0
            && new File(this.audioCacheService.getFilePath(source)).exists();
   }

   @Override
   protected void onActivityResult(int int1, int int2, Intent paramIntent) {
      super.onActivityResult(int1, int2, paramIntent);
   }

   @Override
   public void onBackPressed() {
      // The tracker is told before the default handling, which may finish the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View paramView) {
      if (paramView != null) {
         int i = paramView.getId();
         if (i == R.id.play) {
            // Play hands the local playlist to the service and starts its current index, or 0 when
            // there is no playlist.
            if (this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.setPlayerType(0);
               Intent intent5 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent5.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               intent5.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
               startService(intent5);
               Analytics.trackEvent("Audio", "Play", "Audio29054");
            }
         } else if (i == R.id.pause) {
            if (this.audioService != null) {
               Intent intent4 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
               startService(intent4);
            }
         } else if (i == R.id.stop) {
            if (this.audioService != null) {
               Intent intent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
               startService(intent3);
            }
         } else if (i == R.id.prev) {
            // When the service is on this playlist, prev and next go to the service. Otherwise
            // only the local current index moves, and the list is redrawn to show it.
            if (isPlayingPlaylist()) {
               Intent intent2 = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
               startService(intent2);
            } else if (this.playlist != null) {
               this.playlist.moveToPrevious();
               BaseAdapter baseAdapter2 = (BaseAdapter)getListAdapter();
               if (baseAdapter2 != null) {
                  baseAdapter2.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (i == R.id.next) {
            if (isPlayingPlaylist()) {
               Intent intent1 = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
               startService(intent1);
            } else if (this.playlist != null) {
               this.playlist.moveToNext(AdvanceReason.MANUAL);
               BaseAdapter baseAdapter1 = (BaseAdapter)getListAdapter();
               if (baseAdapter1 != null) {
                  baseAdapter1.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (i == R.id.indicator_shuffle_box) {
            // Tapping the shuffle box toggles the mode; anything other than SEQUENTIAL counts as
            // on.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
               setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
         } else if (i == R.id.indicator_repeat_box) {
            RepeatMode localRepeatMode = getRepeatMode();
            // Tapping the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
            switch (localRepeatMode) {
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
    * Runs the context menu action for a row. The item id is the adapter position, listOffset is
    * added to get the playlist index, and the group id selects the action. Handled groups return
    * true; an unknown group or an item id of -1 goes to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      int i = menuItem.getItemId();
      boolean bool;
      if (i != -1) {
         int i2 = this.listOffset + i;
         switch (menuItem.getGroupId()) {
         case 1:
            if (this.ringtoneEnabled) {
               setAsRingtone(i2, 1);
            }
            break;
         case 2:
            if (this.notificationEnabled) {
               setAsRingtone(i2, 2);
            }
            break;
         case 3:
            if (this.alarmEnabled) {
               setAsRingtone(i2, 4);
            }
            break;
         case 4:
            // Share sends the selected item's describeTrack text, or the screen title in the
            // listening_to string when that text is empty.
            if (this.shareEnabled) {
               Intent intent4;
               if (this.playlist != null) {
                  AudioItem localAudioItem = this.playlist.getItem(i2);
                  if (localAudioItem != null) {
                     String object4 = describeTrack(localAudioItem);
                     String shareText = object4.length() == 0
                           ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex))
                           : object4;
                     intent4 = new Intent(Intent.ACTION_SEND);
                     intent4.setType("text/plain");
                     intent4.putExtra(Intent.EXTRA_TEXT, shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     intent4 = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  intent4 = null;
               }
               if (intent4 != null) {
                  startActivity(intent4);
               }
            }
            break;
         case 6:
            if (this.playlist != null) {
               AudioItem localAudioItem = this.playlist.getItem(i2);
               if (localAudioItem != null) {
                  localAudioItem.getTrackType().isLiveStream();
                  // The prepare step for dialog 3 reads pendingTrack to start the info loader.
                  this.pendingTrack = localAudioItem;
                  showDialog(3);
               }
            }
            break;
         // Groups 11 and 12 download the item, with autoplay on or off. They use the bound cache
         // service or, when it is unbound, a DOWNLOAD intent, and apply only to downloadable items
         // that are not live streams.
         case 11:
            if (this.playlist != null) {
               AudioItem localAudioItem = this.playlist.getItem(i2);
               if (localAudioItem != null && localAudioItem.isDownloadable() && !localAudioItem.getTrackType().isLiveStream()) {
                  if (this.audioCacheService != null) {
                     this.audioCacheService.downloadAudio(localAudioItem.getUri(), false, true);
                  } else {
                     Intent offset = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     offset.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", localAudioItem.getUri());
                     offset.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                     startService(offset);
                  }
                  Analytics.trackEvent("Audio", "Play", "Audio29054");
               }
            }
            break;
         case 12:
            if (this.playlist != null) {
               AudioItem localAudioItem = this.playlist.getItem(i2);
               if (localAudioItem != null && localAudioItem.isDownloadable() && !localAudioItem.getTrackType().isLiveStream()) {
                  if (this.audioCacheService != null) {
                     this.audioCacheService.downloadAudio(localAudioItem.getUri(), false, false);
                  } else {
                     Intent offset = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     offset.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", localAudioItem.getUri());
                     offset.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                     startService(offset);
                  }
               }
            }
            break;
         case 13:
            // Cancelling needs the bound cache service; without it nothing happens.
            if (this.playlist != null && this.audioCacheService != null) {
               AudioItem localAudioItem = this.playlist.getItem(i2);
               if (localAudioItem != null) {
                  this.audioCacheService.cancelDownload(localAudioItem.getUri());
               }
            }
            break;
         case 14:
            playTrack(i2);
            Analytics.trackEvent("Audio", "Play", "Audio29054");
            break;
         case 15:
            playTrack(i2);
            Analytics.trackEvent("Audio", "Play", "Audio29054");
            break;
         // Pause and stop act only when the row is the current track of the playlist the service
         // is playing.
         case 16:
            if (this.audioService != null && this.playlist != null
                  && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i2)) {
               this.audioService.setPlayerType(0);
               this.audioService.setResumePending(false);
               startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if (this.audioService != null && this.playlist != null
                  && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i2)) {
               this.audioService.setPlayerType(0);
               this.audioService.setResumePending(false);
               startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         // Restart seeks the service to 0 when the row is the playing track, and resets the
         // cache's stored progress for its URI. For other rows only the cache progress is reset.
         // The list is redrawn when either happened.
         case 18:
            if (this.audioService != null && this.playlist != null) {
               int i6;
               if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(i2)) {
                  this.audioService.setPlayerType(0);
                  this.audioService.setResumePending(false);
                  this.audioService.seekTo(0);
                  if (this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getItemUri(i2), 0);
                  }
                  i6 = 1;
               } else if (this.audioCacheService != null) {
                  this.audioCacheService.setProgress(this.playlist.getItemUri(i2), 0);
                  i6 = 1;
               } else {
                  i6 = 0;
               }
               if (i6 != 0) {
                  BaseAdapter baseAdapter2 = (BaseAdapter) getListAdapter();
                  if (baseAdapter2 != null) {
                     baseAdapter2.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if (this.playlist != null) {
               // Delete goes through the bound cache service or through a DELETE intent.
               AudioItem localAudioItem = this.playlist.getItem(i2);
               if (localAudioItem != null) {
                  if (this.audioCacheService != null) {
                     this.audioCacheService.deleteAudio(localAudioItem.getUri());
                  } else {
                     Intent intent4 = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                     intent4.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", localAudioItem.getUri());
                     startService(intent4);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(menuItem);
         }
         bool = true;
      } else {
         bool = super.onContextItemSelected(menuItem);
      }
      return bool;
   }

   /**
    * Builds the screen, restores saved state and obtains the playlist. With the manager idle, an
    * expandable playlist is loaded from its JSON file, and a plain one is built from the resource
    * arrays at once. While the manager is loading or expanding, the playlist is left to the
    * receiver that onStart registers.
    */
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);

      setContentView(R.layout.audio_list);
      ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
      if (viewStub != null) {
         viewStub.setLayoutResource(R.layout.music_controls);
         // NO_ID (-1) keeps the inflated controls' own id.
         viewStub.setInflatedId(-1);
         View localView = viewStub.inflate();
         if (localView == null) {
            viewStub.setVisibility(View.GONE);
         } else {
            TextView textView2 = (TextView) localView.findViewById(R.id.track_title);
            if (textView2 != null) {
               try {
                  textView2.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException illegalArgumentException2) {
                  // Keep the default text colour.
               }
            }
         }
      }
      if (this.playButton == null) {
         this.playButton = ((ImageButton) findViewById(R.id.play));
      }
      if (this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }
      if (this.pauseButton == null) {
         this.pauseButton = ((ImageButton) findViewById(R.id.pause));
      }
      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }
      ImageButton imageButton5 = (ImageButton)findViewById(R.id.prev);
      if (imageButton5 != null) {
         imageButton5.setOnClickListener(this);
      }
      ImageButton imageButton6 = (ImageButton)findViewById(R.id.next);
      if (imageButton6 != null) {
         imageButton6.setOnClickListener(this);
      }
      View view2 = findViewById(R.id.indicator_shuffle_box);
      if (view2 != null) {
         view2.setOnClickListener(this);
      }
      View view3 = findViewById(R.id.indicator_repeat_box);
      if (view3 != null) {
         view3.setOnClickListener(this);
      }
      Analytics.init(this);
      if (this.themeIndex == -1) {
         this.themeIndex = ActionBarHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
      }
      ListView listView = getListView();
      registerForContextMenu(listView);
      this.backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (this.backgroundImage != null) {
         ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio29054_background_image);
      }
      boolean gettingTrackInfo;
      if (bundle != null) {
         this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
         this.pendingTrack = ((AudioItem)bundle.getParcelable("GettingTrackInfo"));
         // Getting track info counts as true when an item was pending or the info dialog was
         // showing.
         gettingTrackInfo = this.pendingTrack != null ? true : this.showingTrackInfo;
         this.trackInfoTitle = bundle.getString("TrackInfoTitle");
         this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
         this.trackInfoArtist = bundle.getString("TrackInfoArtist");
         this.trackInfoYear = bundle.getString("TrackInfoYear");
         this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
         this.trackInfoDescription = bundle.getString("TrackInfoDescription");
         this.scrollY = bundle.getInt("TrackInfoScrollY", 0);
         this.statusText = bundle.getString("StatusText");
         if (this.statusText != null) {
            setTrackTitle(this.statusText);
         }
         this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
         this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
      } else {
         gettingTrackInfo = false;
      }
      // needsSync starts cleared each time the activity is created.
      this.needsSync = false;
      if (!Audio29054_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio29054_track_types, R.array.Audio29054_track_files);
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            // Accept a saved playlist up to one day old unless track info is being shown.
            loadPlaylist(!this.showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
         } else {
            this.playlist = new PlaylistBuilder(this)
                    .setId("Audio29054/playlist_269580_214224_29054")
                    .setTracks(this, R.array.Audio29054_track_files, R.array.Audio29054_track_titles,
                            R.array.Audio29054_track_descriptions, R.array.Audio29054_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
            refreshListAdapter(listView);
         }
      } else {
         // Only a fresh start recomputes the expandable flags here; a recreated activity already
         // restored them from the bundle.
         if (bundle == null) {
            this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio29054_track_types, R.array.Audio29054_track_files);
         }
         // A running expansion gets its spinner back.
         if (Audio29054_PlaylistManager.isExpanding(this)) {
            showProgress();
         }
      }
      // Stream 3 is the music stream, so the hardware volume keys adjust playback volume.
      setVolumeControlStream(3);
      ActivityTracker.onCreate(this);
      ThemeApplier.apply(this);
      Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
      if (display != null) {
         this.rotation_ = display.getRotation();
      }
   }
   
   /**
    * Adds per-row entries only for rows with a valid playlist index. Items are added with the
    * adapter position, not the playlist index, because onContextItemSelected adds listOffset
    * itself. With an offset of 2 and row 3, the item id is 3 and the action uses index 5.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu,
         View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = info.position + listOffset;
      if ((playlist != null) && (playlist.isValidIndex(position))) {
         AudioItem audioListItem = playlist.getItem(position);
         if (audioListItem != null) {
            menu.setHeaderTitle(audioListItem.getTitle());
            menu.add(6, info.position, 0,
                  R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry also needs isTelephonyIdle to return true.
         if (ringtoneEnabled && isTelephonyIdle()) {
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
   }
   
   /**
    * Dialog 0 comes from DialogFactory, 2 is the track info dialog, and 3 is the progress dialog
    * shown while track info loads.
    */
   @Override
   protected Dialog onCreateDialog(int paramInt) {
      switch (paramInt) {
      case 0:
         return DialogFactory.create(this);
      case 2:
         // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
         // read its scroll position.
         this.trackInfoView =  LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new AudioDialogOkListener(this)).setOnCancelListener(new AudioDialogCancelListener(this)).create();
      case 3:
         ProgressDialog dialog = new ProgressDialog(this);
         dialog.setMessage(this.getString(R.string.getting_track_info));
         dialog.setIndeterminate(true);
         dialog.setOnCancelListener(new AudioTrackInfoCancelListener(this));
         return dialog;
      default:
         return super.onCreateDialog(paramInt);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu paramMenu) {
      MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
      if (this.shareMenuEnabled) {
         MenuItem localMenuItem = paramMenu.findItem(R.id.share);
         if (localMenuItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
            shareActionProvider.setShareHistoryFileName("share_history.xml");
            // The share provider gets a snapshot of the share text, taken when the menu is built.
            shareActionProvider.setShareIntent(createShareIntent());
         }
      } else {
         paramMenu.removeItem(R.id.share);
      }
      ActionBarHelper.inflateCommonMenu(menuInflater, paramMenu);
      // The refresh item is kept only for expandable playlists, and a spinner requested before the
      // menu existed starts now.
      if (this.needRefreshAction) {
         this.refreshItem = paramMenu.findItem(R.id.refresh);
         if (this.progressWhenReady) {
            showProgress();
         }
      } else {
         this.refreshItem = null;
         paramMenu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(paramMenu);
   }

   @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      AudioService localAudioService = this.audioService;
      // The running info loader is cancelled with interruption before the other references are
      // dropped.
      if (this.infoTask != null) {
         this.infoTask.cancel(true);
         this.infoTask = null;
      }
      this.pendingTrack = null;
      this.audioService = null;
      // Image and background drawables are detached from the view before the reference is dropped.
      if (this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong) {
      // Negative playlist indices are ignored; the superclass is still notified.
      int i = this.listOffset + paramInt;
      if (i >= 0) {
         playTrack(i);
         Analytics.trackEvent("Audio", "Play", "Audio29054");
      }
      super.onListItemClick(paramListView, paramView, paramInt, paramLong);
   }

   /**
    * Items handled here return true. Shuffle items return false, and repeat items return false
    * without a playlist, so those go on to ActionBarHelper.handleMenuItem and then to the
    * superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem) {
      boolean bool;
      int i = menuItem.getItemId();
      if (i == R.id.stop) {
         if (this.audioService != null) {
            Intent intent4 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(intent4);
         }
         bool = true;
      } else if (i == R.id.refresh) {
         // The scroll position is saved first, so the expanded list reopens at the same place.
         savePlaybackPosition();
         expandPlaylist();
         Analytics.trackEvent("Audio", "Refresh", "Audio29054");
         Analytics.logEvent("Audio", "Refresh", null);
         bool = true;
      } else if (i == R.id.share) {
         Intent intent3 = createShareIntent();
         startActivity(intent3);
         bool = true;
      } else if (i == R.id.shuffle_mode_on) {
         setShuffleMode(PlaylistMode.SHUFFLE, null);
         bool = false;
      } else if (i == R.id.shuffle_mode_off) {
         setShuffleMode(PlaylistMode.SEQUENTIAL, null);
         bool = false;
      } else if (i == R.id.repeat_mode_off) {
         if (this.playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            bool = true;
         } else {
            bool = false;
         }
      } else if (i == R.id.repeat_mode_single) {
         if (this.playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            bool = true;
         } else {
            bool = false;
         }
      } else if (i == R.id.repeat_mode_all) {
         if (this.playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            bool = true;
         } else {
            bool = false;
         }
      } else if (i == R.id.goto_current_track) {
         if (this.playlist != null) {
            AudioService localAudioService = this.audioService;
         }
         // The current-track item always ends in the no_current_track toast.
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         bool = true;
      } else {
         bool = false;
      }
      return bool || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
   }

   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      // Each pause stores the list position and the playback state.
      savePlaybackPosition();
      // Cleared on pause; onRetainNonConfigurationInstance sets it.
      this.retainingConfig = false;
   }

   /**
    * Dialog 2 is filled from the saved track info fields, dialog 3 starts the loader that matches
    * the pending track's kind, and dialog 0 is prepared by DialogFactory.
    */
   @Override
   protected void onPrepareDialog(int paramInt, Dialog paramDialog) {
      super.onPrepareDialog(paramInt, paramDialog);
      if (paramInt == 2) {
         if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            TextView textView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (textView1 != null) {
               if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                  textView1.setText(this.trackInfoTitle);
               } else {
                  textView1.setText(getString(R.string.track_has_no_title));
               }
            }
            // Artist, album, year, shoutcast and description each show their heading, divider and
            // text together, or hide all three when the value is null or empty.
            View view1 = this.trackInfoView.findViewById(R.id.artist_heading);
            View view2 = this.trackInfoView.findViewById(R.id.artist_line);
            TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
               if (view1 != null) {
                  view1.setVisibility(View.VISIBLE);
               }
               if (view2 != null) {
                  view2.setVisibility(View.VISIBLE);
               }
               if (textView2 != null) {
                  textView2.setText(this.trackInfoArtist);
                  textView2.setVisibility(View.VISIBLE);
               }
            } else {
               if (view1 != null) {
                  view1.setVisibility(View.GONE);
               }
               if (view2 != null) {
                  view2.setVisibility(View.GONE);
               }
               if (textView2 != null) {
                  textView2.setVisibility(View.GONE);
               }
            }
            View view3 = this.trackInfoView.findViewById(R.id.album_heading);
            View view4 = this.trackInfoView.findViewById(R.id.album_line);
            TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
               if (view3 != null) {
                  view3.setVisibility(View.VISIBLE);
               }
               if (view4 != null) {
                  view4.setVisibility(View.VISIBLE);
               }
               if (textView3 != null) {
                  textView3.setText(this.trackInfoAlbum);
                  textView3.setVisibility(View.VISIBLE);
               }
            } else {
               if (view3 != null) {
                  view3.setVisibility(View.GONE);
               }
               if (view4 != null) {
                  view4.setVisibility(View.GONE);
               }
               if (textView3 != null) {
                  textView3.setVisibility(View.GONE);
               }
            }
            View view5 = this.trackInfoView.findViewById(R.id.year_heading);
            View view6 = this.trackInfoView.findViewById(R.id.year_line);
            TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
               if (view5 != null) {
                  view5.setVisibility(View.VISIBLE);
               }
               if (view6 != null) {
                  view6.setVisibility(View.VISIBLE);
               }
               if (textView4 != null) {
                  textView4.setText(this.trackInfoYear);
                  textView4.setVisibility(View.VISIBLE);
               }
            } else {
               if (view5 != null) {
                  view5.setVisibility(View.GONE);
               }
               if (view6 != null) {
                  view6.setVisibility(View.GONE);
               }
               if (textView4 != null) {
                  textView4.setVisibility(View.GONE);
               }
            }
            View view7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View view8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
               if (view7 != null) {
                  view7.setVisibility(View.VISIBLE);
               }
               if (view8 != null) {
                  view8.setVisibility(View.VISIBLE);
               }
               if (textView5 != null) {
                  textView5.setText(this.trackInfoShoutcast);
                  textView5.setVisibility(View.VISIBLE);
               }
            } else {
               if (view7 != null) {
                  view7.setVisibility(View.GONE);
               }
               if (view8 != null) {
                  view8.setVisibility(View.GONE);
               }
               if (textView5 != null) {
                  textView5.setVisibility(View.GONE);
               }
            }
            View view9 = this.trackInfoView.findViewById(R.id.description_heading);
            View view10 = this.trackInfoView.findViewById(R.id.description_line);
            TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
               if (view9 != null) {
                  view9.setVisibility(View.VISIBLE);
               }
               if (view10 != null) {
                  view10.setVisibility(View.VISIBLE);
               }
               if (textView6 != null) {
                  textView6.setText(this.trackInfoDescription);
                  textView6.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posted so the scroll happens after the dialog has laid out the new
                     // description.
                     scrollView.post(new AudioActivityScrollRunnable(this, scrollView));
                  }
               }
            } else {
               if (view9 != null) {
                  view9.setVisibility(View.GONE);
               }
               if (view10 != null) {
                  view10.setVisibility(View.GONE);
               }
               if (textView6 != null) {
                  textView6.setVisibility(View.GONE);
               }
            }
         }
      } else if (paramInt == 3) {
         AudioItem localAudioItem = this.pendingTrack;
         if (localAudioItem != null) {
            // Live streams go to AssetFileTask with their URI and an AudioTrackInfoCallback. Other
            // tracks use an AudioMediaMetadataCallback with either an asset loader or a URI
            // loader.
            if (localAudioItem.getTrackType().isLiveStream()) {
               this.pendingTrack = localAudioItem;
               AudioTrackInfoCallback audioTrackInfoCallback = new AudioTrackInfoCallback(this, localAudioItem);
               AssetFileTask streamInfoTask = new AssetFileTask(audioTrackInfoCallback);
               this.infoTask = streamInfoTask;
               streamInfoTask.execute(new String[]{localAudioItem.getUri()});
            } else {
               this.pendingTrack = localAudioItem;
               AudioMediaMetadataCallback audioMediaMetadataCallback = new AudioMediaMetadataCallback(this, localAudioItem);
               if (localAudioItem.isAsset()) {
                  AssetTrackInfoLoader assetTrackInfoLoader = new AssetTrackInfoLoader(audioMediaMetadataCallback);
                  this.infoTask = assetTrackInfoLoader;
                  try {
                     String source = localAudioItem.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // The asset path is the playlist folder plus "/" plus the URI, or the URI
                     // alone when the folder is null or empty. Folder "tracks" and URI "a.mp3"
                     // give "tracks/a.mp3".
                     String str = folder != null && !"".equals(folder) ? folder + "/" + source : source;
                     assetTrackInfoLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(str)});
                  } catch (IOException iOException) {
                     iOException.printStackTrace();
                     this.infoTask = null;
                     this.pendingTrack = null;
                     if (this.handler != null) {
                        this.handler.post(new AudioErrorTrackInfoRunnable(this, localAudioItem));
                     }
                  }
               } else {
                  AudioInfoLoader fileTrackInfoTask = new AudioInfoLoader(audioMediaMetadataCallback);
                  this.infoTask = fileTrackInfoTask;
                  fileTrackInfoTask.execute(new String[]{localAudioItem.getUri()});
               }
            }
         } else {
            // Without a pending track, an error toast runnable is posted and the failure is
            // logged.
            if (this.handler != null) {
               this.handler.post(new UnableTrackInfoToastRunnable(this));
            }
            Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
         }
      } else if (paramInt == 0) {
         DialogFactory.prepare(paramDialog);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu paramMenu) {
      // Checks the shuffle and repeat sub-items that match the stored modes; any repeat mode other
      // than ONE_TRACK and ALL_TRACKS checks the off item.
      MenuItem menuItem1 = paramMenu.findItem(R.id.shuffle_mode);
      if (menuItem1 != null) {
         SubMenu subMenu3 = menuItem1.getSubMenu();
         if (subMenu3 != null) {
            MenuItem menuItem3 = subMenu3.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                  ? R.id.shuffle_mode_off
                  : R.id.shuffle_mode_on);
            if (menuItem3 != null) {
               menuItem3.setChecked(true);
            }
         }
      }
      MenuItem menuItem2 = paramMenu.findItem(R.id.repeat_mode);
      if (menuItem2 != null) {
         SubMenu localObject = menuItem2.getSubMenu();
         if (localObject != null) {
            int i;
            RepeatMode localRepeatMode = getRepeatMode();
            switch (localRepeatMode) {
            case OFF:
               i = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               i = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               i = R.id.repeat_mode_all;
               break;
            default:
               i = R.id.repeat_mode_off;
               break;
            }
            MenuItem menuItem4 = localObject.findItem(i);
            if (menuItem4 != null) {
               menuItem4.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(paramMenu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists reload on restart. After an expansion the list is expanded
      // again, and after a save it is reloaded with a one-day age limit. Any other status leaves
      // it as it is.
      if (this.playlistExpandable) {
         ActivityTracker.onRestart();
         PlaylistStatus playlistStatus = Audio29054_PlaylistManager.readStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (playlistStatus == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // Kept for onResume, which applies it once the list adapter exists.
      this.listState = bundle.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (this.listState != null) {
         getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }
      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is being kept across a configuration change; the next onPause
      // clears the mark.
      this.retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // List state is captured here as well as in onRestoreInstanceState.
      this.listState = getListView().onSaveInstanceState();
      bundle.putParcelable("listState", this.listState);
      if (this.pendingTrack != null) {
         bundle.putParcelable("GettingTrackInfo", this.pendingTrack);
      }
      bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      // The info dialog's scroll offset is saved only while the dialog is showing; otherwise no
      // offset is saved, and onCreate falls back to 0.
      if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
         View localView = this.trackInfoView.findViewById(R.id.scrollview);
         if (localView != null) {
            this.scrollY = localView.getScrollY();
            bundle.putInt("TrackInfoScrollY", this.scrollY);
         }
      }
      bundle.putString("TrackInfoTitle", this.trackInfoTitle);
      bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
      bundle.putString("TrackInfoArtist", this.trackInfoArtist);
      bundle.putString("TrackInfoYear", this.trackInfoYear);
      bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", this.trackInfoDescription);
      bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
      bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
      bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      bundle.putString("StatusText", this.statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeIndex);
      this.playerType = PodcastPreferences.getPlayerType(this);
      // bindingInProgress is set before bindService, so a second onStart before the connection
      // completes does not bind again.
      if ((!this.serviceBound) && (!this.bindingInProgress)) {
         this.bindingInProgress = true;
         Intent intent1 = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
         intent1.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
         bindService(intent1, playerConnection, Context.BIND_AUTO_CREATE);
      }
      // Each receiver is created and registered only when its field is null. onStop unregisters
      // and nulls all three, so each start registers each receiver once.
      if (this.audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Audio29054$AudioServiceReceiver(this);
         if (this.audioServiceReceiver != null) {
            registerReceiver(this.audioServiceReceiver, intentFilter);
         }
      }
      if (this.ringtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new Audio29054$SetRingtoneReceiver(this);
         if (this.ringtoneReceiver != null) {
            registerReceiver(this.ringtoneReceiver, intentFilter);
         }
      }
      if (this.playlistReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29054.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory("android.intent.category.DEFAULT");
         this.playlistReceiver = new Audio29054$PlaylistManagerReceiver(this);
         if (this.playlistReceiver != null) {
            registerReceiver(this.playlistReceiver, intentFilter);
         }
      }
      // The seek bar is brought up to date with the service's state at start.
      refreshSeekBar();
      Analytics.start(this, "Audio");
   }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving or expanding.
      if ((this.playlistExpandable) && (!Audio29054_PlaylistManager.isSavingOrExpanding(this))) {
         savePlaylist();
      }
      if (this.trackInfoTask != null) {
         this.trackInfoTask.cancel(true);
         this.trackInfoTask = null;
      }
      // A bind still in progress is undone as well, because bindService was already called.
      if (this.serviceBound || this.bindingInProgress) {
         unbindService(this.playerConnection);
         this.serviceBound = false;
         this.bindingInProgress = false;
      }
      if (this.audioServiceReceiver != null) {
         unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }
      if (this.ringtoneReceiver != null) {
         unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }
      if (this.playlistReceiver != null) {
         unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }
      // The cached title and seek bar views are dropped so they are looked up again after a
      // restart.
      this.trackTitle = null;
      this.seekBar = null;
      // Any spinner, and any pending request for one, is cleared.
      hideProgress();
      ActivityTracker.onStop(this);
      Analytics.stop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService localAudioService = this.audioService;
   }
   /* Members the helper classes call (track info, service connections). */

   void clearPendingTrack() {
      this.pendingTrack = null;
   }

   /**
    * Resets the info dialog scroll offset that onSaveInstanceState stores.
    */
   void prepareTrackInfo() {
      this.scrollY = 0;
   }

   void updateTrackInfoDialog() {
      this.infoTask = null;
   }

   void refreshPlaylistState() {
      // Clearing needsSync stops refreshListAdapter from starting track 0.
      this.needsSync = false;
   }

   void clearCacheState() {
      this.playlistLoader = null;
   }
}
