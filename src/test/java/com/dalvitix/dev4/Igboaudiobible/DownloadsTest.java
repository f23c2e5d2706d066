/*
 * Runs the download pipeline against a local HTTP server that serves files from a temporary
 * folder. AudioCacheService receives a command and starts FileDownloader; the tests create that
 * service themselves and call onHandleIntent on the test thread. They then drain the main looper
 * so the cache's state and its broadcasts catch up. Other tests cover cancelling a download
 * mid-stream, saving and reloading the cache index through AudioCacheSaver and AudioCacheLoader,
 * reading stream status with AssetFileTask, and reading track tags with AudioInfoLoader.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** Downloads into the audio cache from the stand-in server, and the live stream's status. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
   /**
    * The temporary folder is the server's document root, so /track.mp3 and /page.html map to files
    * in it.
    */
   @Rule public TemporaryFolder folder = new TemporaryFolder();
   /**
    * 100000 bytes is enough data that a truncated or reordered copy fails the byte comparison.
    */
   private final byte[] track = new byte[100000];
   private Application app;
   private StandInAudioServer server;
   private AudioCacheService cache;

   @Before
   public void setUp() throws Exception {
      // Each byte is its index cast to byte, so the pattern repeats every 256 bytes: index 257
      // holds 1.
      for (int i = 0; i < track.length; i++) track[i] = (byte) i;
      Files.write(folder.newFile("track.mp3").toPath(), track);
      // An HTML page serves the test that refuses a non-audio content type.
      Files.write(folder.newFile("page.html").toPath(), "<html></html>".getBytes());
      // Port 0 lets the system choose a free port; url() builds addresses on it.
      server = new StandInAudioServer(folder.getRoot(), "127.0.0.1", 0);
      // AsyncTask background work runs on the calling thread, so execute() finishes its background
      // step before returning; the result is delivered when the looper idles.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
      // External storage is reported as mounted for any code that checks it before writing to the
      // cache.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      app = RuntimeEnvironment.getApplication();
      cache = Robolectric.setupService(AudioCacheService.class);
   }

   @After
   public void tearDown() {
      // Stopping the server after each test frees its port and its worker.
      server.stop();
   }

   /** Asks the cache service for uri and returns the FileDownloader it starts with the intent it got. */
   private FileDownloader request(String uri) {
      // Autoplay is set so the test can check that it comes back on the DOWNLOADED broadcast.
      cache.onStartCommand(new Intent(AudioCacheService.SERVICE_ACTION_DOWNLOAD, null, app, AudioCacheService.class)
            .putExtra(AudioCacheService.EXTRA_FROM_URI, uri).putExtra(AudioCacheService.EXTRA_AUTOPLAY, true), 0, 1);
      // The cache service starts FileDownloader rather than downloading itself; this pulls that
      // start request off the shadow's queue.
      Intent download = shadowOf(app).getNextStartedService();
      assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
      FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
      // Calling onHandleIntent directly runs the whole download synchronously on the test thread.
      downloader.onHandleIntent(download);
      // Idling lets broadcasts and main-thread callbacks from the downloader update the cache.
      shadowOf(Looper.getMainLooper()).idle();
      return downloader;
   }

   private Intent broadcast(String action) {
      Intent found = null;
      for (Intent intent : shadowOf(app).getBroadcastIntents()) if (action.equals(intent.getAction())) found = intent;
      return found;
   }

   @Test
   public void downloadLandsInCacheAndIsReported() throws Exception {
      String uri = server.url("/track.mp3");
      request(uri);
      // The cache chooses the file path for a URI, and the test reads the bytes back from that
      // path.
      File file = new File(cache.getFilePath(uri));
      assertArrayEquals(track, Files.readAllBytes(file.toPath()));
      assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));
      assertTrue(cache.getItem(uri).isComplete());
      Intent done = broadcast(AudioCacheService.BROADCAST_DOWNLOADED);
      assertEquals(file.getAbsolutePath(), done.getStringExtra(AudioCacheService.EXTRA_TO_PATH));
      assertTrue(done.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));

      // a second request is answered from the cache
      assertTrue(cache.downloadAudio(uri, false, false));
      assertEquals(uri, broadcast(AudioCacheService.BROADCAST_ALREADY_IN_CACHE).getStringExtra(AudioCacheService.EXTRA_FROM_URI));
      assertEquals(null, shadowOf(app).getNextStartedService());
   }

   @Test
   public void deleteRemovesTheFile() {
      String uri = server.url("/track.mp3");
      request(uri);
      File file = new File(cache.getFilePath(uri));
      assertTrue(file.exists());
      // A delete command with start id 2 removes the file and resets the entry.
      cache.onStartCommand(new Intent(AudioCacheService.SERVICE_ACTION_DELETE, null, app, AudioCacheService.class)
            .putExtra(AudioCacheService.EXTRA_FROM_URI, uri), 0, 2);
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(file.exists());
      // After a delete the entry returns to READY rather than disappearing.
      assertEquals(CacheState.READY, cache.getStatus(uri));
      assertFalse(cache.getItem(uri).isComplete());
      assertEquals(file.getPath(), broadcast(AudioCacheService.BROADCAST_DELETED).getStringExtra(AudioCacheService.EXTRA_TO_PATH));
   }

   @Test
   public void refusedContentTypeLeavesNoFile() {
      // The server sends this page with an HTML content type, which the downloader refuses before
      // writing the cache file.
      String uri = server.url("/page.html");
      request(uri);
      assertFalse(new File(cache.getFilePath(uri)).exists());
      assertEquals(CacheState.ERROR, cache.getStatus(uri));
      assertNotNull(broadcast(AudioCacheService.BROADCAST_ERROR));
   }

   @Test
   public void cancelLeavesNoFile() throws Exception {
      // The /stream path keeps sending data, so this download does not end on its own.
      String uri = server.url("/stream");
      cache.onStartCommand(new Intent(AudioCacheService.SERVICE_ACTION_DOWNLOAD, null, app, AudioCacheService.class)
            .putExtra(AudioCacheService.EXTRA_FROM_URI, uri), 0, 1);
      Intent download = shadowOf(app).getNextStartedService();
      FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
      // The download blocks, so it runs on a worker thread while the test sends the cancel.
      Thread worker = new Thread(() -> downloader.onHandleIntent(download));
      worker.start();
      File part = new File(cache.getFilePath(uri) + ".part");
      // This polls up to 100 times at 50 ms, about 5 seconds, until data reaches the .part file.
      for (int i = 0; i < 100 && part.length() == 0; i++) Thread.sleep(50);
      assertTrue(part.length() > 0);
      // Idling delivers the downloader's progress to the cache, which then reports DOWNLOADING.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(CacheState.DOWNLOADING, cache.getStatus(uri));

      // Cancelling starts FileDownloader again with a cancel intent, and the test delivers it to
      // the same running instance.
      cache.cancelDownload(uri);
      Intent cancel = shadowOf(app).getNextStartedService();
      assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
      downloader.onStartCommand(cancel, 0, 2);
      // The worker gets up to 10 seconds to notice the cancel and return.
      worker.join(10000);
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(worker.isAlive());
      assertFalse(part.exists());
      assertFalse(new File(cache.getFilePath(uri)).exists());
      assertEquals(CacheState.CANCELLED, cache.getStatus(uri));
      // Exactly one CANCELLED broadcast must go out, even though both the cancel command and the
      // interrupted download could report it.
      assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
            .filter(sent -> "com.dalvitix.dev4.Igboaudiobible.FileDownloader.broadcast.CANCELLED".equals(sent.getAction())).count());
   }

   @Test
   public void streamInfoComesFromTheStreamsServer() throws Exception {
      List<StreamInfo> got = new ArrayList<>();
      // The callback receives one StreamInfo; for the server's /stream it has status 1, bitrate
      // 128 and the title "track".
      new AssetFileTask(got::add).execute(server.url("/stream"));
      shadowOf(Looper.getMainLooper()).idle();
      StreamInfo info = got.get(0);
      assertEquals(1, info.getStatus());
      assertEquals(128, info.getBitrate());
      assertEquals("track", info.getSongTitle());

      // Opening and closing a socket yields a port with no listener, so the second request fails
      // to connect.
      ServerSocket closed = new ServerSocket(0);
      closed.close();
      new AssetFileTask(got::add).execute("http://127.0.0.1:" + closed.getLocalPort() + "/stream");
      shadowOf(Looper.getMainLooper()).idle();
      // On failure the callback gets the shared StreamInfo.empty() instance itself, not an equal
      // copy.
      assertSame(StreamInfo.empty(), got.get(1));
   }

   @Test
   public void cacheIsSavedAndLoadedBack() {
      String uri = server.url("/track.mp3");
      request(uri);
      // Saving hands the work to AudioCacheSaver, which the test then runs by hand.
      cache.onStartCommand(new Intent(AudioCacheService.SERVICE_ACTION_SAVE_CACHE, null, app, AudioCacheService.class)
            .putExtra(AudioCacheService.EXTRA_FILENAME, "test_cache.dat"), 0, 2);
      Intent save = shadowOf(app).getNextStartedService();
      Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("test_cache.dat", broadcast(AudioCacheService.BROADCAST_SAVED).getStringExtra(AudioCacheService.EXTRA_FILENAME));

      // A second cache service instance starts empty and must rebuild the entry from the saved
      // file.
      AudioCacheService other = Robolectric.setupService(AudioCacheService.class);
      other.requestCache("test_cache.dat");
      Intent load = shadowOf(app).getNextStartedService();
      Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
      shadowOf(Looper.getMainLooper()).idle();
      assertNotNull(broadcast(AudioCacheService.BROADCAST_LOADED));
      // The reloaded entry keeps the same file path and the DOWNLOADED state.
      assertEquals(cache.getFilePath(uri), other.getFilePath(uri));
      assertEquals(CacheState.DOWNLOADED, other.getStatus(uri));
      assertTrue(other.getItem(uri).isComplete());
   }

   @Test
   public void trackTagsComeFromTheUri() {
      String uri = server.url("/track.mp3"), missing = server.url("/missing.mp3");
      // The metadata shadow is keyed by data source, so tags are set for the exact URI string
      // AudioInfoLoader will pass.
      ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(uri, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reader");
      // This source throws when set, to exercise the loader's failure path.
      ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(missing, new HashMap<String, String>()), new IllegalArgumentException());
      List<MediaMetadata> got = new ArrayList<>();
      new AudioInfoLoader(got::add).execute(uri);
      new AudioInfoLoader(got::add).execute(missing);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("Reader", got.get(0).getArtist());
      // A tag that is not set comes back as an empty string, not null.
      assertEquals("", got.get(0).getAlbum());
      // A source that throws yields a null result rather than an empty MediaMetadata.
      assertNull(got.get(1));
   }
}
