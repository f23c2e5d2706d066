package com.dalvitix.dev4.Igboaudiobible;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside audio server that the app's track URLs name: it serves the files of a
 * folder (with Range requests), an endless audio/mpeg live stream at /stream (the folder's .mp3
 * files in turn, or silence when there are none, paced at 128 kbps from one station clock so that
 * every listener hears the same place), and the SHOUTcast status line of that stream at /7.html.
 * It runs on the JDK's own HTTP server. The host and port are the settings stub.host and stub.port
 * (system properties), by default 127.0.0.1 and 8765, the address that the track arrays name.
 * Start it alone (JDK 11+) with:
 * java stubs/com/dalvitix/dev4/Igboaudiobible/StandInAudioServer.java [folder]
 */
public final class StandInAudioServer implements HttpHandler {
   public static final String HOST = System.getProperty("stub.host", "127.0.0.1");
   public static final int PORT = Integer.getInteger("stub.port", 8765);
   static final int BITRATE = 128;
   static final int MAX_LISTENERS = 32;
   /** One silent MPEG-1 layer III frame, 128 kbps, 44.1 kHz, mono. */
   static final byte[] SILENT_FRAME = new byte[417];
   static {
      SILENT_FRAME[0] = (byte) 0xFF; SILENT_FRAME[1] = (byte) 0xFB; SILENT_FRAME[2] = (byte) 0x90; SILENT_FRAME[3] = (byte) 0xC0;
   }
   private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

   private final File folder;
   private final HttpServer server;
   private final long startNanos = System.nanoTime();
   private final Set<String> uniqueListeners = new HashSet<String>();
   private int listeners;
   private int peakListeners;

   /** Serves folder on host:port (port 0 takes a free one) until stop(). */
   public StandInAudioServer(File folder, String host, int port) throws IOException {
      this.folder = folder;
      server = HttpServer.create(new InetSocketAddress(host, port), 0);
      server.createContext("/", this);
      server.setExecutor(Executors.newCachedThreadPool());
      server.start();
   }

   public String url(String path) {
      return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
   }

   public void stop() {
      server.stop(0);
      ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
   }

   @Override
   public void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      try {
         if (path.equals("/stream")) stream(exchange);
         else if (path.equals("/7.html")) status(exchange);
         else file(exchange, new File(folder, path));
      } finally {
         exchange.close();
      }
   }

   private void file(HttpExchange exchange, File file) throws IOException {
      if (!file.isFile()) {
         exchange.sendResponseHeaders(404, -1);
         return;
      }
      long length = file.length(), from = 0, to = length - 1;
      String type = URLConnection.guessContentTypeFromName(file.getName());
      exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
      exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
      String range = exchange.getRequestHeaders().getFirst("Range");
      Matcher m = range == null ? null : RANGE.matcher(range);
      int code = 200;
      if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
         if (m.group(1).length() == 0) from = Math.max(0, length - Long.parseLong(m.group(2)));
         else {
            from = Long.parseLong(m.group(1));
            if (m.group(2).length() > 0) to = Math.min(to, Long.parseLong(m.group(2)));
         }
         if (from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            exchange.sendResponseHeaders(416, -1);
            return;
         }
         exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
         code = 206;
      }
      exchange.sendResponseHeaders(code, to - from + 1 > 0 ? to - from + 1 : -1);
      RandomAccessFile in = new RandomAccessFile(file, "r");
      try {
         in.seek(from);
         byte[] buffer = new byte[8192];
         OutputStream out = exchange.getResponseBody();
         for (long left = to - from + 1; left > 0; ) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0) break;
            out.write(buffer, 0, n);
            left -= n;
         }
      } finally {
         in.close();
      }
   }

   private List<File> tracks() {
      File[] files = folder.listFiles();
      List<File> tracks = new ArrayList<File>();
      if (files != null) {
         Arrays.sort(files);
         for (File f : files) if (f.isFile() && f.getName().endsWith(".mp3") && f.length() > 0) tracks.add(f);
      }
      return tracks;
   }

   /** Bytes played by the station clock since the server started. */
   private long clock() {
      return (System.nanoTime() - startNanos) / 1000000L * (BITRATE * 1000 / 8) / 1000L;
   }

   /** The track that plays at station byte position, with its offset; null when there is none. */
   private Object[] trackAt(long position) {
      List<File> tracks = tracks();
      long total = 0;
      for (File f : tracks) total += f.length();
      if (total == 0) return null;
      position %= total;
      for (File f : tracks) {
         if (position < f.length()) return new Object[]{f, Long.valueOf(position)};
         position -= f.length();
      }
      return null;
   }

   private void stream(HttpExchange exchange) throws IOException {
      synchronized (this) {
         if (listeners >= MAX_LISTENERS) {
            exchange.sendResponseHeaders(503, -1);
            return;
         }
         listeners++;
         peakListeners = Math.max(peakListeners, listeners);
         uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
      }
      try {
         exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
         exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
         exchange.sendResponseHeaders(200, 0);
         OutputStream out = exchange.getResponseBody();
         byte[] buffer = new byte[4096];
         for (long position = clock(); ; ) {
            Object[] at = trackAt(position);
            int n;
            if (at == null) {
               n = SILENT_FRAME.length;
               System.arraycopy(SILENT_FRAME, 0, buffer, 0, n);
            } else {
               RandomAccessFile in = new RandomAccessFile((File) at[0], "r");
               try {
                  in.seek(((Long) at[1]).longValue());
                  n = Math.max(0, in.read(buffer));
               } finally {
                  in.close();
               }
            }
            out.write(buffer, 0, n);
            out.flush();
            position += n;
            long ahead = (position - clock()) * 1000L / (BITRATE * 1000 / 8);
            if (ahead > 0) Thread.sleep(ahead);
         }
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      } catch (IOException e) {
         // the listener went away
      } finally {
         synchronized (this) {
            listeners--;
         }
      }
   }

   /** current listeners, status, peak, max, unique listeners, bitrate, song title. */
   private void status(HttpExchange exchange) throws IOException {
      Object[] at = trackAt(clock());
      String title = at == null ? "" : ((File) at[0]).getName().replaceFirst("\\.mp3$", "");
      String line;
      synchronized (this) {
         line = listeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + uniqueListeners.size() + "," + BITRATE + "," + title;
      }
      byte[] body = ("<html><body>" + line + "</body></html>").getBytes("UTF-8");
      exchange.getResponseHeaders().set("Content-Type", "text/html");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
   }

   public static void main(String[] args) throws IOException {
      StandInAudioServer server = new StandInAudioServer(new File(args.length > 0 ? args[0] : "."), HOST, PORT);
      System.out.println("Serving " + server.folder.getAbsolutePath() + " at " + server.url("/") + " (live stream " + server.url("/stream") + ")");
   }
}
