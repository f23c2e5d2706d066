/*
 * Drives AudioService directly with start intents and records every broadcast it sends through an
 * app-wide receiver. The tests then compare the sequence of STATE extras, the now-playing text and
 * the playlist's state. setUp builds the Audio29050 playlist from its resource arrays and hands it
 * to a freshly created service before each test. send() delivers one command and then drains the
 * main looper, so work the service posts runs before the assertions. Robolectric's media player
 * shadow reports every source as 1000 ms long, and the completion tests rely on that figure.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
   /**
    * Playlist id shared by the built playlist and the single-track playlist in the error test.
    */
   static final String FOLDER = "Audio29050/playlist_269580_214224_29050";
   /**
    * Every intent the receiver gets, in arrival order; complete() clears it to keep only
    * end-of-track states.
    */
   private final List<Intent> broadcasts = new ArrayList<Intent>();
   private Playlist playlist;
   private AudioService service;

   /** The playlist of Audio29050, built from its track arrays. */
   static Playlist audio29050(Context context) {
      // Combines the four parallel arrays (files, titles, descriptions, types) into one playlist.
      return new PlaylistBuilder(FOLDER, "Audio29050").setTracks(context, R.array.Audio29050_track_files,
         R.array.Audio29050_track_titles, R.array.Audio29050_track_descriptions, R.array.Audio29050_track_types).build();
   }

   @Before
   public void setUp() {
      // Every data source reports a 1000 ms duration and no preparation delay, so preparing
      // finishes as soon as the looper idles.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      Application app = RuntimeEnvironment.getApplication();
      IntentFilter filter = new IntentFilter(AudioService.STATE_CHANGED);
      filter.addAction(AudioService.NOW_PLAYING_TEXT_CHANGED);
      filter.addAction(AudioService.ERROR);
      // The default category is added so the filter still matches if the service's broadcasts
      // carry it.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      app.registerReceiver(new BroadcastReceiver() {
         @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
      }, filter);
      playlist = audio29050(app);
      // create() runs onCreate; the service is never bound, and commands arrive only through
      // send().
      service = Robolectric.buildService(AudioService.class).create().get();
      service.setPlaylist(playlist);
   }

   /**
    * An index below zero leaves the TRACK_INDEX extra off, so the service acts on its current
    * track. For example, send(play, -1) plays whatever is selected.
    */
   private void send(String action, int index) {
      Intent intent = new Intent(action, null, service, AudioService.class);
      if (index >= 0) {
         intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", index);
      }
      service.onStartCommand(intent, 0, 1);
      // Idling the main looper runs the prepare and state callbacks the command queued.
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** The STATE extras broadcast so far, in order. */
   private List<String> states() {
      List<String> states = new ArrayList<String>();
      for (Intent intent : broadcasts) {
         if (AudioService.STATE_CHANGED.equals(intent.getAction())) {
            states.add(intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE"));
         }
      }
      return states;
   }

   /**
    * The last matching broadcast wins; it returns null when the action was never sent.
    */
   private String lastExtra(String action, String extra) {
      String value = null;
      for (Intent intent : broadcasts) {
         if (action.equals(intent.getAction())) {
            value = intent.getStringExtra(extra);
         }
      }
      return value;
   }

   @Test
   public void playFromIntentBroadcastsPlayingWithTheTitle() {
      send(service.getPlayAction(), 1);
      assertEquals(List.of("Preparing", "Playing"), states());
      assertEquals("Audio29050 track 2", lastExtra(AudioService.NOW_PLAYING_TEXT_CHANGED,
         "com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT"));
      assertEquals("Audio29050 track 2", service.getNowPlayingText());
      assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
      // The duration comes from the 1000 ms the media info provider reports.
      assertEquals(1000, service.getDuration());
   }

   @Test
   public void playPauseResumeNextPreviousStop() {
      // Playing with no index starts the playlist's current track.
      send(service.getPlayAction(), -1);
      send(service.getPauseAction(), -1);
      assertTrue(service.isPaused());
      // After a pause, play with index 0 (the paused track) resumes it: only "Playing" is added,
      // with no second "Preparing".
      send(service.getPlayAction(), 0);
      assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());
      send(service.getNextAction(), -1);
      assertEquals(1, playlist.getCurrentIndex());
      assertEquals("Audio29050 track 2", service.getTrackTitle());
      assertTrue(service.isPlaying());
      send(service.getPreviousAction(), -1);
      assertEquals(playlist.getItem(0), service.getCurrentItem());
      send(service.getStopAction(), -1);
      assertEquals("Stopped", states().get(states().size() - 1));
      // A stopped service reports position -1.
      assertEquals(-1, service.getPosition());
   }

   /** Plays a track to its end under a repeat mode; returns the states broadcast at the end. */
   private List<String> complete(RepeatMode mode, int index) {
      // The mode is set before playing, so the completion handler reads it.
      playlist.setRepeatMode(mode);
      send(service.getPlayAction(), index);
      // Clearing after the start leaves only the broadcasts caused by the track ending.
      broadcasts.clear();
      // Advancing the clock by exactly the reported 1000 ms duration makes the track complete.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
      return states();
   }

   @Test
   public void completionFollowsTheRepeatMode() {
      // ONE_TRACK replays index 1: "Preparing", "Playing" again, and the index is unchanged.
      assertEquals(List.of("Preparing", "Playing"), complete(RepeatMode.ONE_TRACK, 1));
      assertEquals(1, playlist.getCurrentIndex());
      // ALL_TRACKS at the last index (2) wraps to index 0, whose title is "Audio29050 track 1".
      assertEquals(List.of("Preparing", "Playing"), complete(RepeatMode.ALL_TRACKS, 2));
      assertEquals("Audio29050 track 1", service.getNowPlayingText());
      // OFF at the last track broadcasts only "Stopped" and leaves the playlist with no current
      // item.
      assertEquals(List.of("Stopped"), complete(RepeatMode.OFF, 2));
      assertNull(playlist.getCurrentItem());
   }

   @Test
   public void unreadableSourceBroadcastsError() {
      // A one-track playlist whose asset file cannot be opened; the error text is built from the
      // track title "Missing".
      service.setPlaylist(new PlaylistBuilder(FOLDER, "Audio29050").addTracks(new String[] {"missing.wav"},
         new String[] {"Missing"}, new String[] {""}, new String[] {"asset"}).build());
      send(service.getPlayAction(), 0);
      assertEquals("Stopped", states().get(states().size() - 1));
      assertEquals("Unable to play Missing.", lastExtra(AudioService.ERROR,
         "com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE"));
   }
}
