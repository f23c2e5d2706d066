/*
 * Checks that Audio29052, opened through AppHost, lists three tracks. Clicking row 1 and then
 * running the host must leave the service Playing at playlist index 1, so the clicked row position
 * is the playlist index.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio29052Test {
   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      AppHost host = new AppHost();
      Audio29052 screen = host.open(Audio29052.class).get();
      assertEquals(3, screen.getListAdapter().getCount());
      shadowOf(screen.getListView()).performItemClick(1);
      host.run();
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(1, screen.playlist.getCurrentIndex());
   }
}
