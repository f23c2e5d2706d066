/*
 * Robolectric tests for Audio29054 that cover starting playback, the blinking current-time view
 * during pause, seeking from the seek bar, and the track-info context item. Playback tests start
 * from the playing helper, which clicks a row and runs the host. The track-info test replaces the
 * AsyncTask executor and drives onContextItemSelected directly. It then checks that the result
 * fields are set and that the pending track is cleared.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio29054Test {
   private final AppHost host = new AppHost();

   private Audio29054 playing(int row) {
      Audio29054 screen = host.open(Audio29054.class).get();
      shadowOf(screen.getListView()).performItemClick(row);
      host.run();
      return screen;
   }

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29054 screen = playing(1);
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(1, screen.playlist.getCurrentIndex());
   }

   @Test
   public void currentTimeBlinksWhilePausedAndStaysShownWhilePlaying() {
      Audio29054 screen = playing(0);
      screen.findViewById(R.id.pause).performClick();
      host.run();
      assertEquals(PlaybackState.Paused, screen.audioService.getState());
      // After one timer period in the paused state, timeCurrent must be hidden.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.PERIOD_MS));
      assertEquals(View.INVISIBLE, screen.timeCurrent.getVisibility());

      screen.findViewById(R.id.play).performClick();
      host.run();
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      // After three periods of playback, timeCurrent must be VISIBLE.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressTimer.PERIOD_MS));
      assertEquals(View.VISIBLE, screen.timeCurrent.getVisibility());
   }

   @Test
   public void draggingTheSeekBarSeeksWithinTheTrack() {
      Audio29054 screen = playing(0);
      // The progress of 4000 with fromUser true has to reach the service unchanged, and the
      // current track and Playing state must not change.
      shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 4000, true);
      host.run();
      assertEquals(4000, screen.audioService.getPosition());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(0, screen.playlist.getCurrentIndex());
   }

   @Test
   public void shownTrackInfoClearsThePendingItem() {
      // Makes AsyncTask work run at once on the calling thread, so the track-info lookup finishes
      // inside onContextItemSelected. The idle call below then only drains work posted to the main
      // thread.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      Audio29054 screen = host.open(Audio29054.class).get();
      // The menu item id is used as a zero-based row. Id 1 in group 6 gives the title of track 2,
      // as the assertion below expects.
      RoboMenuItem trackInfo = new RoboMenuItem(1);
      trackInfo.setGroupId(6);
      screen.onContextItemSelected(trackInfo);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(screen.showingTrackInfo);
      assertEquals("Audio29054 track 2", screen.trackInfoTitle);
      assertNull(screen.pendingTrack);
   }
}
