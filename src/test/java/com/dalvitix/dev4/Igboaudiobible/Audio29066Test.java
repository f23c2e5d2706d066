/*
 * Robolectric tests for Audio29066. Two tests start from the playing helper and check that
 * playback starts and that a seek from the seek bar moves the position. The third test selects the
 * track-info context item with AsyncTask work made synchronous. It then presses the info dialog's
 * positive button and checks that showingTrackInfo goes back to false.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio29066Test {
   private final AppHost host = new AppHost();

   private Audio29066 playing(int row) {
      Audio29066 screen = host.open(Audio29066.class).get();
      shadowOf(screen.getListView()).performItemClick(row);
      host.run();
      return screen;
   }

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29066 screen = playing(1);
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29066 track 2", screen.audioService.getCurrentItem().getTitle());
   }

   @Test
   public void draggingTheSeekBarSeeksWithinTheTrack() {
      Audio29066 screen = playing(0);
      // Calls the listener directly with a progress of 4000 and fromUser set to true. The service
      // position must equal 4000, and track 1 must still be the current item while Playing.
      shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 4000, true);
      host.run();
      assertEquals(4000, screen.audioService.getPosition());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29066 track 1", screen.audioService.getCurrentItem().getTitle());
   }

   @Test
   public void okOnTheTrackInfoDialogClosesIt() {
      // Lets the lookup finish inside onContextItemSelected, so the info dialog exists before
      // getDialogById(2) is called.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      Audio29066 screen = host.open(Audio29066.class).get();
      // Item id 1 in group 6 selects the second row, so the expected title is track 2.
      RoboMenuItem trackInfo = new RoboMenuItem(1);
      trackInfo.setGroupId(6);
      screen.onContextItemSelected(trackInfo);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(screen.showingTrackInfo);
      assertEquals("Audio29066 track 2", screen.trackInfoTitle);
      AlertDialog info = (AlertDialog) shadowOf(screen).getDialogById(2);
      // The positive button must reset the screen's flag once the main looper idles, not just
      // dismiss the dialog.
      info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(screen.showingTrackInfo);
   }
}
