package com.dalvitix.dev4.Igboaudiobible;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Map;

/** HTTP GET of a file for FileDownloader. */
final class HttpDownloader {
   private HttpDownloader() {
   }

   /** A GET connection to url (redirects followed), not yet connected. */
   static HttpURLConnection openConnection(String url, String acceptHeader, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
      URLConnection connection = new URL(url).openConnection();
      if (!(connection instanceof HttpURLConnection)) throw new IOException("Not an HTTP URL: " + url);
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      ((HttpURLConnection) connection).setInstanceFollowRedirects(true);
      if (acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);
      if (headers != null) for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
      return (HttpURLConnection) connection;
   }

   /** Connects, and tells whether the answer's media type is one of types (the connection is then closed). */
   static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) throws IOException {
      String type = connection.getContentType();
      if (type != null) {
         type = type.split(";")[0].trim();
         for (String unacceptable : types) {
            if (type.equalsIgnoreCase(unacceptable)) {
               connection.disconnect();
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Writes the answer's body to a ".part" file beside to, which takes to's place once whole. A
    * non-2xx answer or a failure throws IOException; a cancel through task stops the download.
    * Either way no part file is left.
    */
   static void download(HttpURLConnection connection, File to, DownloadTask task) throws IOException {
      File part = new File(to.getPath() + ".part");
      try {
         int code = connection.getResponseCode();
         if (code / 100 != 2) throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
         long total = connection.getContentLength();
         InputStream in = connection.getInputStream();
         OutputStream out = new FileOutputStream(part);
         try {
            byte[] buffer = new byte[8192];
            long bytes = 0, reported = 0;
            for (int n; !task.cancelled && (n = in.read(buffer)) != -1; ) {
               out.write(buffer, 0, n);
               bytes += n;
               if (bytes - reported >= 65536) {
                  task.onProgress(bytes, total);
                  reported = bytes;
               }
            }
            if (!task.cancelled) task.onProgress(bytes, total);
         } finally {
            out.close();
            connection.disconnect();
            in.close();
         }
         if (!task.cancelled && !part.renameTo(to)) throw new IOException("Cannot write " + to);
      } finally {
         part.delete();
         connection.disconnect();
      }
   }
}
