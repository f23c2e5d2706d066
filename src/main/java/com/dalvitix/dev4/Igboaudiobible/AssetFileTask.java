package com.dalvitix.dev4.Igboaudiobible;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Loads a live stream's status from "/7.html" on the stream's server. */
public class AssetFileTask extends TrackInfoTask3<String, StreamInfo> {
   private final StreamInfoListener listener;

   public AssetFileTask(StreamInfoListener listener) {
      this.listener = listener;
   }

   /** The status of the stream at urls[0], or StreamInfo.empty() when its server gives none. */
   @Override protected StreamInfo doInBackground(String... urls) {
      try {
         URL stream = new URL(urls[0]);
         HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
         connection.setConnectTimeout(15000);
         connection.setReadTimeout(15000);
         // SHOUTcast servers send the page only to a browser, and the stream itself to others
         connection.setRequestProperty("User-Agent", "Mozilla/5.0");
         try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0 && page.size() < 16384; ) page.write(buffer, 0, n);
            in.close();
            return StreamInfo.parse(page.toString("UTF-8"));
         } finally {
            connection.disconnect();
         }
      } catch (Exception e) {
         e.printStackTrace();
         return StreamInfo.empty();
      }
   }

   @Override protected void onPostExecute(StreamInfo info) {
      listener.onStreamInfo(info);
   }
}
