/*
 * Robolectric tests for the Audio29051 screen. Each test opens the screen through AppHost, clicks
 * a list row, and calls host.run() before asserting on the list, the audio service and the
 * playlist. The second test pauses and then resumes playback, advancing the main looper by
 * ProgressTimer periods to check whether the current-time view is shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio29051Test {
   private final AppHost host = new AppHost();

   /**
    * Opens a new screen and clicks the given zero-based row. The tests that need a track already
    * playing start from here.
    */
   private Audio29051 playing(int row) {
      Audio29051 screen = host.open(Audio29051.class).get();
      shadowOf(screen.getListView()).performItemClick(row);
      host.run();
      return screen;
   }

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29051 screen = playing(1);
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(1, screen.playlist.getCurrentIndex());
   }

   @Test
   public void currentTimeBlinksWhilePausedAndStaysShownWhilePlaying() {
      Audio29051 screen = playing(0);
      screen.findViewById(R.id.pause).performClick();
      host.run();
      assertEquals(PlaybackState.Paused, screen.audioService.getState());
      // While paused, a single timer period is enough for the current-time view to be hidden.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.PERIOD_MS));
      assertEquals(View.INVISIBLE, screen.timeCurrentView.getVisibility());

      screen.findViewById(R.id.play).performClick();
      host.run();
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      // After three periods of playback the view must read VISIBLE, which is not the state a tick
      // leaves while paused.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressTimer.PERIOD_MS));
      assertEquals(View.VISIBLE, screen.timeCurrentView.getVisibility());
   }
}
