package com.dalvitix.dev4.Igboaudiobible;

/** A live stream's status from the server's SHOUTcast "/7.html" page. */
public class StreamInfo {
   /** Sentinel for "no answer", compared with ==. */
   public static StreamInfo empty() { throw new UnsupportedOperationException(); }
   public int getCurrentListeners() { throw new UnsupportedOperationException(); }
   /** Non-zero when the stream is online. */
   public int getStatus() { throw new UnsupportedOperationException(); }
   public int getPeakListeners() { throw new UnsupportedOperationException(); }
   public int getMaxListeners() { throw new UnsupportedOperationException(); }
   public int getUniqueListeners() { throw new UnsupportedOperationException(); }
   public int getBitrate() { throw new UnsupportedOperationException(); }
   public String getSongTitle() { throw new UnsupportedOperationException(); }
}
