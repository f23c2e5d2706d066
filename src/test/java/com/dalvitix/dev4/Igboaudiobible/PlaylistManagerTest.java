/*
 * Sends Audio29050_PlaylistManager the intents its screen uses (EXPAND, SAVE, LOAD, CANCEL) and
 * reads the outcome from the last broadcast and the status the manager records. EXPAND needs a
 * current playlist already set and builds its tracks from resource array ids. With
 * SAVE_AFTER_EXPANDING it then writes the playlist to a JSON file, which LOAD reads back subject
 * to a maximum age. The current playlist is static, so the tests set it and clear it between steps
 * so a load cannot read a leftover in-memory value.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/** Drives Audio29050's playlist manager with the intents its screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
   /**
    * Prefix shared by the manager's action, extra and broadcast names.
    */
   private static final String P = "com.dalvitix.dev4.Igboaudiobible.";
   /**
    * The file sits in the app's private files directory, where getFileStreamPath finds it for
    * editing.
    */
   private static final String FILE = "Audio29050_playlist.json";
   private final Application app = RuntimeEnvironment.getApplication();

   private Intent request(String action, Intent extras) {
      return new Intent(P + "Audio29050.PlaylistManager.action." + action, null, app,
         Audio29050_PlaylistManager.class).putExtras(extras);
   }

   /** Runs one request on the manager and returns the last broadcast it sent. */
   private Intent run(String action, Intent extras) {
      // handleIntent runs onHandleIntent synchronously, so all broadcasts exist before the list is
      // read.
      Robolectric.buildIntentService(Audio29050_PlaylistManager.class, request(action, extras)).create().handleIntent();
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      return sent.get(sent.size() - 1);
   }

   private Intent load() {
      // The maximum age is 86400000 ms, which is 24 hours.
      return run("LOAD", new Intent().putExtra(P + "PlaylistManager.extra.FILENAME", FILE)
         .putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L));
   }

   private static String broadcast(String name) {
      return P + "Audio29050.PlaylistManager.broadcast." + name;
   }

   /** The screen's expandPlaylist: an empty playlist handed over, then EXPAND with a save. */
   private Intent expandExtras() {
      // Expanding fills the playlist already set as current, so an empty one with the screen's id
      // is set first.
      Audio29050_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
         .setId("Audio29050/playlist_269580_214224_29050").build());
      return new Intent().putExtra(P + "PlaylistManager.extra.FILES_RES_ID", R.array.Audio29050_track_files)
         .putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29050_track_titles)
         .putExtra(P + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29050_track_descriptions)
         .putExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29050_track_types)
         .putExtra(P + "PlaylistManager.extra.FILENAME", FILE)
         .putExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
   }

   private Intent expandAndSave() {
      return run("EXPAND", expandExtras());
   }

   @Test
   public void expandsSavesAndLoadsTheSavedPlaylist() {
      Intent saved = expandAndSave();
      assertEquals(broadcast("PLAYLIST_SAVED"), saved.getAction());
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      // Expanding with a save sends two broadcasts: PLAYLIST_EXPANDED, then PLAYLIST_SAVED last.
      assertEquals(broadcast("PLAYLIST_EXPANDED"), sent.get(sent.size() - 2).getAction());
      assertEquals(PlaylistStatus.SAVED, Audio29050_PlaylistManager.readStatus(app));

      Playlist expanded = Audio29050_PlaylistManager.getCurrentPlaylist();
      // Index 2 and ALL_TRACKS are changed before the second save, so the load must restore both.
      expanded.setCurrentIndex(2);
      expanded.setRepeatMode(RepeatMode.ALL_TRACKS);
      run("SAVE", new Intent().putExtra(P + "PlaylistManager.extra.FILENAME", FILE));
      // Clearing the static playlist makes the following assertions read only what LOAD rebuilt
      // from the file.
      Audio29050_PlaylistManager.setCurrentPlaylist(null);

      assertEquals(broadcast("PLAYLIST_LOADED"), load().getAction());
      // After a successful load the status is FRESH, replacing the SAVED status.
      assertEquals(PlaylistStatus.FRESH, Audio29050_PlaylistManager.readStatus(app));
      Playlist loaded = Audio29050_PlaylistManager.getCurrentPlaylist();
      assertEquals(expanded.getId(), loaded.getId());
      assertEquals(3, loaded.size());
      assertEquals(2, loaded.getCurrentIndex());
      assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
      assertEquals("Audio29050 track 3", loaded.getCurrentItem().getTitle());
   }

   @Test
   public void anExpandAfterACancelIsReportedCancelledOnce() {
      IntentServiceController<Audio29050_PlaylistManager> manager = Robolectric.buildIntentService(
         Audio29050_PlaylistManager.class, request("EXPAND", expandExtras())).create();
      // CANCEL arrives through onStartCommand before the queued EXPAND runs, so the expand starts
      // already cancelled.
      manager.get().onStartCommand(request("CANCEL", new Intent()), 0, 1);
      manager.handleIntent();
      assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio29050_PlaylistManager.readStatus(app));
      long errors = shadowOf(app).getBroadcastIntents().stream()
         .filter(sent -> broadcast("ERROR").equals(sent.getAction())).count();
      // The cancelled expand must report exactly one ERROR broadcast.
      assertEquals(1, errors);
   }

   @Test
   public void aStaleMissingOrUnreadableFileIsNotLoaded() throws Exception {
      // Each test starts with a fresh application, so no saved file exists yet and the load
      // reports NOT_FOUND.
      Intent missing = load();
      assertEquals(broadcast("PLAYLIST_NOT_LOADED"), missing.getAction());
      assertEquals("NOT_FOUND", missing.getStringExtra(P + "PlaylistManager.extra.STATUS"));

      expandAndSave();
      Audio29050_PlaylistManager.setCurrentPlaylist(null);
      File file = app.getFileStreamPath(FILE);
      JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      // Moving the timestamp back 90000000 ms (25 hours) exceeds the 24-hour maximum age, so the
      // load reports STALE.
      json.put("timestamp", System.currentTimeMillis() - 90000000L);
      Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
      Intent stale = load();
      assertEquals(broadcast("PLAYLIST_NOT_LOADED"), stale.getAction());
      assertEquals("STALE", stale.getStringExtra(P + "PlaylistManager.extra.STATUS"));
      assertNull(Audio29050_PlaylistManager.getCurrentPlaylist());

      // Text that is not JSON makes the load report ERROR_LOADING and leaves no current playlist.
      Files.write(file.toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
      Intent unreadable = load();
      assertEquals(broadcast("PLAYLIST_NOT_LOADED"), unreadable.getAction());
      assertEquals("ERROR_LOADING", unreadable.getStringExtra(P + "PlaylistManager.extra.STATUS"));
      assertNull(Audio29050_PlaylistManager.getCurrentPlaylist());
   }
}
