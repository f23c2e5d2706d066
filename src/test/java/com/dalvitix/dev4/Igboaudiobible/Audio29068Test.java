/*
 * Robolectric tests for Audio29068 that cover playback start, the blinking current-time view, and
 * both endings of a track-info request. The playing helper clicks a row and runs the host, and
 * askTrackInfo sends a group-6 menu item straight to onContextItemSelected and then idles the main
 * looper. The last test runs two requests on one screen in sequence. The first is cancelled while
 * its lookup is held back, and the second completes and is closed with OK, so cancel handling has
 * to reset the state the second request relies on.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio29068Test {
   private final AppHost host = new AppHost();

   private Audio29068 playing(int row) {
      Audio29068 screen = host.open(Audio29068.class).get();
      shadowOf(screen.getListView()).performItemClick(row);
      host.run();
      return screen;
   }

   /**
    * Uses the row as the menu item id in group 6, which the screen takes as a zero-based row.
    * Idling afterward runs whatever the selection posted to the main thread.
    */
   private static void askTrackInfo(Audio29068 screen, int row) {
      RoboMenuItem trackInfo = new RoboMenuItem(row);
      trackInfo.setGroupId(6);
      screen.onContextItemSelected(trackInfo);
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29068 screen = playing(1);
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29068 track 2", screen.audioService.getCurrentItem().getTitle());
   }

   @Test
   public void currentTimeBlinksWhilePausedAndStaysShownWhilePlaying() {
      Audio29068 screen = playing(0);
      screen.findViewById(R.id.pause).performClick();
      host.run();
      assertEquals(PlaybackState.Paused, screen.audioService.getState());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.PERIOD_MS));
      // One period in the paused state must leave currentTimeView hidden.
      assertEquals(View.INVISIBLE, screen.currentTimeView.getVisibility());

      screen.findViewById(R.id.play).performClick();
      host.run();
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressTimer.PERIOD_MS));
      // After three periods of playback, currentTimeView must be visible.
      assertEquals(View.VISIBLE, screen.currentTimeView.getVisibility());
   }

   @Test
   public void trackInfoDialogsUseTheScreensOwnListeners() {
      // The lookup never runs, so the progress dialog is still up when it is cancelled.
      ShadowPausedAsyncTask.overrideExecutor(task -> { });
      Audio29068 screen = host.open(Audio29068.class).get();
      askTrackInfo(screen, 0);
      // Dialog 3 is the progress dialog shown while the lookup is pending. Cancelling it must
      // clear the task, the item and the showing flag.
      Dialog progress = shadowOf(screen).getDialogById(3);
      progress.cancel();
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(screen.trackInfoTask);
      assertNull(screen.trackInfoItem);
      assertFalse(screen.showingTrackInfo);

      // Switches the executor to run lookups synchronously, so this second request completes
      // inside askTrackInfo on the same screen.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      askTrackInfo(screen, 1);
      assertTrue(screen.showingTrackInfo);
      assertEquals("Audio29068 track 2", screen.trackInfoTitle);
      AlertDialog info = (AlertDialog) shadowOf(screen).getDialogById(2);
      // Pressing OK on the info dialog must reset showingTrackInfo, which ends this screen's
      // second request.
      info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(screen.showingTrackInfo);
   }
}
