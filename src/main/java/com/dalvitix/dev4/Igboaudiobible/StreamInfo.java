package com.dalvitix.dev4.Igboaudiobible;

/** A live stream's status from the server's SHOUTcast "/7.html" page. */
public class StreamInfo {
   private static final StreamInfo EMPTY = new StreamInfo(new String[]{"0", "0", "0", "0", "0", "0", ""});

   private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
   private final String songTitle;

   /** The fields of the status line in their order: current, status, peak, max, unique, bitrate, song title. */
   StreamInfo(String[] fields) {
      currentListeners = Integer.parseInt(fields[0].trim());
      status = Integer.parseInt(fields[1].trim());
      peakListeners = Integer.parseInt(fields[2].trim());
      maxListeners = Integer.parseInt(fields[3].trim());
      uniqueListeners = Integer.parseInt(fields[4].trim());
      bitrate = Integer.parseInt(fields[5].trim());
      songTitle = fields[6];
   }

   /** The status in a "/7.html" page: the text of its body, "cur,status,peak,max,unique,bitrate,title". */
   static StreamInfo parse(String page) {
      String line = page.replaceAll("(?s)<[^>]*>", "").trim();
      String[] fields = line.split(",", 7);
      if (fields.length < 7) throw new IllegalArgumentException("Not a stream status: " + line);
      return new StreamInfo(fields);
   }

   /** Sentinel for "no answer", compared with ==. */
   public static StreamInfo empty() { return EMPTY; }
   public int getCurrentListeners() { return currentListeners; }
   /** Non-zero when the stream is online. */
   public int getStatus() { return status; }
   public int getPeakListeners() { return peakListeners; }
   public int getMaxListeners() { return maxListeners; }
   public int getUniqueListeners() { return uniqueListeners; }
   public int getBitrate() { return bitrate; }
   public String getSongTitle() { return songTitle; }
}
