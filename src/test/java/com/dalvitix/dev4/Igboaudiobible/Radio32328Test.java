/*
 * Robolectric tests for the Radio32328 live-stream screen, opened fresh through AppHost before
 * each test. Each helper drives the UI (a click, a long-press menu pick or looper time) and then
 * calls host.run, so the screen and AudioService have reacted before anything is asserted. The
 * tests check five things: that the list holds one live-stream station, playing and stopping it,
 * the stream-info dialog filled from StandInAudioServer's status page, sharing and the ringtone
 * refusal, and the blinking current time while paused.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;

/** The jobs of the live stream screen, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Radio32328Test {
   /**
    * A fresh folder for each test, deleted afterwards; the stream-info test puts the .mp3 there
    * that the server reads its song title from.
    */
   @Rule public TemporaryFolder folder = new TemporaryFolder();
   private AppHost host;
   private Radio32328 screen;

   @Before
   public void openFromHome() {
      // The host is kept so tests can fetch the running service with host.service and settle work
      // with host.run.
      host = new AppHost();
      screen = host.open(Radio32328.class).get();
   }

   /**
    * Throws ClassCastException if the view is not a TextView, and NullPointerException if
    * findViewById found nothing.
    */
   private static String text(View view) {
      return ((TextView) view).getText().toString();
   }

   private void click(int id) {
      screen.findViewById(id).performClick();
      host.run();
   }

   /**
    * idleFor moves the paused main looper's clock forward by millis and runs every delayed message
    * due by then, such as ProgressTimer ticks.
    */
   private void idle(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
      host.run();
   }

   /** Long-presses the station and picks the context-menu item of the given group. */
   private void contextItem(int group) {
      // A real menu that the screen fills as if position 0 of its list, with id 0, had been
      // long-pressed.
      ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      screen.onCreateContextMenu(menu, screen.getListView(),
         new AdapterView.AdapterContextMenuInfo(screen.getListView(), 0, 0));
      // Picks the first item whose group id matches; any later items of the same group are never
      // selected.
      for (int i = 0; i < menu.size(); i++) {
         MenuItem item = menu.getItem(i);
         if (item.getGroupId() == group) {
            screen.onContextItemSelected(item);
            host.run();
            return;
         }
      }
      // Fails loudly when the screen offered no item of that group, rather than letting the test
      // pass without doing anything.
      throw new AssertionError("no context item of group " + group);
   }

   @Test
   public void opensWithTheStationListed() {
      assertEquals(1, screen.getListAdapter().getCount());
      AudioItem station = (AudioItem) screen.getListAdapter().getItem(0);
      assertEquals("Igbo Radio", station.getTitle());
      assertTrue(station.getTrackType().isLiveStream());
   }

   @Test
   public void playsTheLiveStreamAndStopsItWithTheTitleFollowingTheService() {
      // Clicking position 0 starts the station through the screen's list handling; host.run lets
      // AudioService reach Playing.
      shadowOf(screen.getListView()).performItemClick(0);
      host.run();
      AudioService service = host.service(AudioService.class);
      assertEquals(PlaybackState.Playing, service.getState());
      assertEquals("http://127.0.0.1:8765/stream", service.getCurrentItem().getUri());
      assertEquals("Igbo Radio", text(screen.findViewById(R.id.track_title)));
      assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
      // A live stream has no total time and no seeking
      assertNull(screen.findViewById(R.id.time_total));
      assertNull(shadowOf((android.widget.SeekBar) screen.findViewById(R.id.seekbar)).getOnSeekBarChangeListener());

      // Stop must clear the title to an empty string and bring the play button back.
      click(R.id.stop);
      assertEquals(PlaybackState.Stopped, service.getState());
      assertEquals("", text(screen.findViewById(R.id.track_title)));
      assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
   }

   @Test
   public void streamInfoFillsTheDialogFromTheServerOrShowsTheStationAlone() throws Exception {
      // Makes AsyncTask work run inline on the calling thread, so the metadata fetch finishes
      // inside contextItem while the server is still up.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      // 4096 zero bytes are enough: the server lists any non-empty .mp3 and strips ".mp3" from its
      // name, so the status title reads "Morning Show".
      Files.write(folder.newFile("Morning Show.mp3").toPath(), new byte[4096]);
      StandInAudioServer server =
         new StandInAudioServer(folder.getRoot(), StandInAudioServer.HOST, StandInAudioServer.PORT);
      // The finally block stops the server even if the menu pick throws, freeing the port for the
      // next test.
      try {
         contextItem(6);
      } finally {
         server.stop();
      }
      Dialog info = shadowOf(screen).getDialogById(2);
      // The dialog joins its lines with the platform line separator, so the expected text is built
      // the same way.
      String nl = System.getProperty("line.separator");
      assertEquals("Igbo Radio" + nl + nl + "Morning Show", text(info.findViewById(R.id.title_text)));
      // Expected figures follow from the status line: no client has opened /stream, so current and
      // unique listeners and the peak are 0, while 32 and 128 are MAX_LISTENERS and BITRATE.
      assertEquals(screen.getString(R.string.metadata_status_online) + nl
         + screen.getString(R.string.metadata_current_listeners, 0, 0) + nl
         + screen.getString(R.string.metadata_peak_listeners, 0) + nl
         + screen.getString(R.string.metadata_max_listeners, 32) + nl
         + screen.getString(R.string.metadata_bitrate, 128), text(info.findViewById(R.id.shoutcast_text)));

      // With the server gone, the dialog shows the station alone (Robolectric prepares a managed
      // dialog only when it creates it, so the first one is removed)
      screen.removeDialog(2);
      // The server is stopped by now, so this fetch fails.
      contextItem(6);
      info = shadowOf(screen).getDialogById(2);
      assertEquals("Igbo Radio", text(info.findViewById(R.id.title_text)));
      assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

      // The progress dialog back with no station left to read gives a toast
      screen.showDialog(3);
      host.run();
      assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void shareSendsTheStation() {
      contextItem(4);
      Intent sent = shadowOf(screen).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, sent.getAction());
      // The share text is "Listening to ", the title, a space, then the stream URI.
      assertEquals("Listening to Igbo Radio http://127.0.0.1:8765/stream", sent.getStringExtra(Intent.EXTRA_TEXT));
   }

   @Test
   public void aLiveStreamIsRefusedAsARingtone() {
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      // The screen ships with its ringtone entries turned off
      ReflectionHelpers.setField(screen, "ringtoneEnabled", true);
      contextItem(1);
      // The toast message formats unable_to_set_live_stream with the ringtone label.
      assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.ringtone)),
         ShadowToast.getTextOfLatestToast());
   }

   /** The time blinks while paused and stands still while playing. */
   @Test
   public void theCurrentTimeBlinksOnlyWhilePaused() {
      shadowOf(screen.getListView()).performItemClick(0);
      host.run();
      View time = screen.findViewById(R.id.time_current);
      click(R.id.pause);
      // Two ticks one period apart must show different visibilities, which shows the time toggles
      // on each tick.
      idle(ProgressTimer.PERIOD_MS);
      int first = time.getVisibility();
      idle(ProgressTimer.PERIOD_MS);
      assertTrue(first != time.getVisibility());

      // Resuming must make the time visible at once and keep it visible across three further
      // periods.
      click(R.id.play);
      assertEquals(View.VISIBLE, time.getVisibility());
      idle(3 * ProgressTimer.PERIOD_MS);
      assertEquals(View.VISIBLE, time.getVisibility());
   }
}
