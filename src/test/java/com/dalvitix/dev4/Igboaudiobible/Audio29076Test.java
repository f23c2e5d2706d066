/*
 * Robolectric tests for Audio29076. The playing helper opens the screen, clicks a row and runs the
 * host. One test checks playback of row 1, and the other pauses and then inspects the play and
 * pause buttons after the service has changed state.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio29076Test {
   private final AppHost host = new AppHost();

   private Audio29076 playing(int row) {
      Audio29076 screen = host.open(Audio29076.class).get();
      shadowOf(screen.getListView()).performItemClick(row);
      host.run();
      return screen;
   }

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29076 screen = playing(1);
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29076 track 2", screen.audioService.getCurrentItem().getTitle());
   }

   /** The screen's receivers listened under the com.example prefix and never heard the service. */
   @Test
   public void pausingBringsBackThePlayButton() {
      Audio29076 screen = playing(0);
      screen.findViewById(R.id.pause).performClick();
      host.run();
      assertEquals(PlaybackState.Paused, screen.audioService.getState());
      // The play button must be VISIBLE, and the pause button must be GONE rather than merely
      // INVISIBLE, so the pause button takes up no layout space.
      assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
      assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
   }
}
