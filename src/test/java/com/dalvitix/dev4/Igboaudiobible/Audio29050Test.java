/*
 * Robolectric tests that drive the Audio29050 playlist screen as a user would. Each test opens it
 * from Home through AppHost, then taps rows, buttons, menu and context items. It checks the list,
 * the controls, the service state, dialogs, toasts and started intents. Every helper calls
 * host.run after its action, so started service intents and queued main-looper work finish before
 * an assertion. AppHost makes every track last 10000 ms, which the time and completion checks rely
 * on.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The jobs of the first playlist screen, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio29050Test {
   private AppHost host;
   private ActivityController<Audio29050> controller;
   private Audio29050 screen;

   /**
    * Runs before each test, so each test starts from a fresh AppHost and a newly opened screen.
    */
   @Before
   public void openFromHome() {
      host = new AppHost();
      controller = host.open(Audio29050.class);
      screen = controller.get();
   }

   private String text(int id) {
      return ((TextView) screen.findViewById(id)).getText().toString();
   }

   private void tapRow(int position) {
      shadowOf(screen.getListView()).performItemClick(position);
      host.run();
   }

   private void click(int id) {
      screen.findViewById(id).performClick();
      host.run();
   }

   private void menu(int id) {
      shadowOf(screen).clickMenuItem(id);
      host.run();
   }

   /**
    * Advances the main looper clock, which drives the progress timer and track completion, then
    * delivers any services that started meanwhile.
    */
   private void idle(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
      host.run();
   }

   /** Long-presses a row and picks the context-menu item of the given group. */
   private void contextItem(int position, int group) {
      // Builds the menu as a long press would, with the row as both position and id. The first
      // item of the group is picked, so group 6 shows track info and group 4 shares.
      ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      screen.onCreateContextMenu(menu, screen.getListView(),
         new AdapterView.AdapterContextMenuInfo(screen.getListView(), position, position));
      for (int i = 0; i < menu.size(); i++) {
         MenuItem item = menu.getItem(i);
         if (item.getGroupId() == group) {
            screen.onContextItemSelected(item);
            host.run();
            return;
         }
      }
      throw new AssertionError("no context item of group " + group);
   }

   private String playingTitle() {
      return screen.audioService.getCurrentItem().getTitle();
   }

   @Test
   public void opensWithItsTracksAndKeepsThemWhenRecreated() {
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals("Audio29050 track 1", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
      // Recreation must rebuild the same three rows; the screen is fetched again because recreate
      // makes a new activity.
      controller.recreate();
      host.run();
      screen = controller.get();
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals("Audio29050 track 3", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());
   }

   @Test
   public void aTappedRowPlaysAndTheControlsFollowTheService() {
      tapRow(1);
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29050 track 2", text(R.id.track_title));
      // The 10000 ms length from AppHost shows as 0:10 and becomes the seek bar's maximum.
      assertEquals("0:10", text(R.id.time_total));
      assertEquals(10000, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
      assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
      NotificationManager notifications =
         (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
      // The first posted notification must name the playing track.
      String shown = shadowOf(notifications).getAllNotifications().get(0).extras
         .getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
      assertTrue(shown, shown.contains("Audio29050 track 2"));
      // 2500 ms played is 2 whole seconds, so the label reads 0:02.
      idle(2500);
      assertEquals("0:02", text(R.id.time_current));

      click(R.id.pause);
      assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
      click(R.id.play);
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29050 track 2", playingTitle());
   }

   @Test
   public void pauseStopPreviousNextAndNextOnCompletion() {
      tapRow(0);
      click(R.id.next);
      assertEquals("Audio29050 track 2", playingTitle());
      click(R.id.prev);
      assertEquals("Audio29050 track 1", playingTitle());
      click(R.id.pause);
      assertEquals(PlaybackState.Paused, screen.audioService.getState());
      menu(R.id.stop);
      assertEquals(PlaybackState.Stopped, screen.audioService.getState());

      // After the stop, row 1 plays track 2; idling 10000 ms runs it to its end, and completion
      // moves on to track 3 and keeps playing.
      tapRow(1);
      idle(10000);
      assertEquals("Audio29050 track 3", playingTitle());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
   }

   @Test
   public void theSeekBarSeeks() {
      tapRow(0);
      SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
      // Calls the listener as a user drag would, with fromUser true; 4000 ms must reach the
      // service and show as 0:04.
      shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
      host.run();
      assertEquals(4000, screen.audioService.getPosition());
      assertEquals("0:04", text(R.id.time_current));
   }

   @Test
   public void shuffleAndRepeatAreKeptAcrossRestartsAndHonoured() {
      // One tap on the repeat box gives the repeat-one icon.
      click(R.id.indicator_repeat_box);
      assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(
         ((ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
      menu(R.id.shuffle_mode_on);
      // A stop and restart, then a recreation, must both keep the repeat and shuffle modes.
      controller.pause().stop().restart().start().resume();
      host.run();
      controller.recreate();
      host.run();
      screen = controller.get();
      assertEquals(RepeatMode.ONE_TRACK, screen.getRepeatMode());
      assertEquals(PlaylistMode.SHUFFLE, screen.getPlaylistMode());
      assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(
         ((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

      // With repeat one, the end of track 2 plays track 2 again rather than moving on.
      tapRow(1);
      idle(10000);
      assertEquals("Audio29050 track 2", playingTitle());
      menu(R.id.repeat_mode_all);
      assertEquals(RepeatMode.ALL_TRACKS, screen.audioService.getRepeatMode());
   }

   @Test
   public void trackInfoShowsTheTrackOrAToast() {
      // Runs each AsyncTask at once on the calling thread, so the info loader finishes inside
      // contextItem.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      contextItem(0, 6);
      Dialog info = shadowOf(screen).getDialogById(2);
      assertNotNull(info);
      assertEquals("Audio29050 track 1", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
      assertEquals("Recording 1 of Audio29050",
         ((TextView) info.findViewById(R.id.description_text)).getText().toString());
      // With no artist read, the artist row is hidden.
      assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

      // The progress dialog comes back after recreation with no item left to read
      screen.showDialog(3);
      assertTrue(shadowOf(screen).getDialogById(3) instanceof ProgressDialog);
      host.run();
      assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void trackInfoStillLoadingWhenRecreatedComesBackBeforeThePlaylist() {
      // An executor that drops tasks keeps the info loader pending across the recreation.
      ShadowPausedAsyncTask.overrideExecutor(task -> { });
      contextItem(0, 6);
      controller.recreate();
      screen = controller.get();
      // Right after recreation the playlist is not loaded yet, so the info dialog below must come
      // back without it.
      assertNull(screen.playlist);
      // As the system brings the managed dialog back
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      // Showing dialog 3 again with a running executor finishes the load for row 0 and opens
      // dialog 2.
      screen.showDialog(3);
      host.run();
      Dialog info = shadowOf(screen).getDialogById(2);
      assertEquals("Audio29050 track 1", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
   }

   @Test
   public void shareSendsTheListeningToText() {
      tapRow(1);
      menu(R.id.share);
      Intent sent = shadowOf(screen).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, sent.getAction());
      // The share text is "Listening to " followed by the playing title.
      assertEquals("Listening to Audio29050 track 2", sent.getStringExtra(Intent.EXTRA_TEXT));

      // Sharing from the context menu of row 2 names that row's track, not the one playing.
      contextItem(2, 4);
      sent = shadowOf(screen).getNextStartedActivity();
      assertEquals("Listening to Audio29050 track 3", sent.getStringExtra(Intent.EXTRA_TEXT));
   }

   @Test
   public void refreshExpandsThePlaylistAgainWithTheSpinner() {
      // Building the menu sets the screen's refreshItem field, which is read by reflection below.
      screen.invalidateOptionsMenu();
      shadowOf(Looper.getMainLooper()).idle();
      com.actionbarsherlock.view.MenuItem refresh = ReflectionHelpers.getField(screen, "refreshItem");
      shadowOf(screen).clickMenuItem(R.id.refresh);
      // While the playlist is expanded again the item shows an action-view spinner; host.run
      // finishes the job, which removes it.
      assertNotNull(refresh.getActionView());
      host.run();
      assertNull(refresh.getActionView());
      assertEquals(3, screen.getListAdapter().getCount());
   }

   @Test
   public void goToCurrentTrackSaysWhatItCan() {
      // Nothing has played yet, so the screen reports that there is no current track.
      menu(R.id.goto_current_track);
      assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
   }

   /** The time blinks while paused and stands still while playing. */
   @Test
   public void theCurrentTimeBlinksOnlyWhilePaused() {
      tapRow(0);
      View time = screen.findViewById(R.id.time_current);
      click(R.id.pause);
      // Each timer period toggles the paused label's visibility, so two readings one period apart
      // differ.
      idle(ProgressTimer.PERIOD_MS);
      int first = time.getVisibility();
      idle(ProgressTimer.PERIOD_MS);
      assertTrue(first != time.getVisibility());

      click(R.id.play);
      assertEquals(View.VISIBLE, time.getVisibility());
      // While playing, the label must be visible at once and stay so for three periods.
      idle(3 * ProgressTimer.PERIOD_MS);
      assertEquals(View.VISIBLE, time.getVisibility());
   }
}
