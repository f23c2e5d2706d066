/*
 * Checks that Audio29075, opened through AppHost, lists three tracks. After a click on row 1 and
 * host.run(), the service must be Playing the second track by title.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio29075Test {
   private final AppHost host = new AppHost();

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29075 screen = host.open(Audio29075.class).get();
      assertEquals(3, screen.getListAdapter().getCount());
      shadowOf(screen.getListView()).performItemClick(1);
      host.run();
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29075 track 2", screen.audioService.getCurrentItem().getTitle());
   }
}
