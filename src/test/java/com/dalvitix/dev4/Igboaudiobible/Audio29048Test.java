/*
 * Opens Audio29048 through AppHost and checks its three listed tracks, then taps the second row
 * and checks that the screen's service plays it.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The missing screen Audio29048, written from Audio29050, runs from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio29048Test {
   @Test
   public void opensListsItsTracksAndPlaysOne() {
      AppHost host = new AppHost();
      Audio29048 screen = host.open(Audio29048.class).get();
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals("Audio29048 track 1", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
      // Row 1 is track 2; the tap only starts a service intent, which host.run delivers before the
      // state is read.
      shadowOf(screen.getListView()).performItemClick(1);
      host.run();
      assertEquals(PlaybackState.Playing, screen.service.getState());
      assertEquals("Audio29048 track 2", screen.service.getCurrentItem().getTitle());
   }
}
