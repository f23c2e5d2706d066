/*
 * Checks that Audio29056 opened through AppHost has three list entries. Clicking row 1 and then
 * calling host.run() must leave the audio service Playing with the playlist at index 1.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio29056Test {
   private final AppHost host = new AppHost();

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29056 screen = host.open(Audio29056.class).get();
      shadowOf(screen.getListView()).performItemClick(1);
      host.run();
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(1, screen.playlist.getCurrentIndex());
   }
}
