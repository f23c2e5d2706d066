/*
 * Robolectric tests for Audio29060. The first test checks that clicking row 1 plays the item
 * titled track 2. The second test builds the screen's real context menu, selects its first item
 * with AsyncTask work running synchronously, and then checks through ShadowActivity which managed
 * dialogs are showing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio29060Test {
   private final AppHost host = new AppHost();

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29060 screen = host.open(Audio29060.class).get();
      assertEquals(3, screen.getListAdapter().getCount());
      shadowOf(screen.getListView()).performItemClick(1);
      host.run();
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29060 track 2", screen.audioService.getCurrentItem().getTitle());
   }

   @Test
   public void trackInfoTakesThePlaceOfTheProgressDialog() {
      // Runs the lookup AsyncTask on the calling thread, so it has finished before host.run() and
      // the dialog checks.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      Audio29060 screen = host.open(Audio29060.class).get();
      ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      // The menu is built for list position 0, so the item group and the selected track come from
      // the screen's own code and not from a hand-made RoboMenuItem.
      screen.onCreateContextMenu(menu, screen.getListView(),
         new AdapterView.AdapterContextMenuInfo(screen.getListView(), 0, 0));
      MenuItem trackInfo = menu.getItem(0);
      assertEquals(6, trackInfo.getGroupId());
      screen.onContextItemSelected(trackInfo);
      host.run();
      // Dialog 2 is the track-info dialog. Its title view must show the first track, which matches
      // position 0.
      assertTrue(shadowOf(screen).getDialogById(2).isShowing());
      assertEquals("Audio29060 track 1",
         ((TextView) shadowOf(screen).getDialogById(2).findViewById(R.id.title_text)).getText().toString());
      // Dialog 3, the progress dialog, must no longer be showing once the info dialog is up.
      assertFalse(shadowOf(screen).getDialogById(3).isShowing());
   }
}
