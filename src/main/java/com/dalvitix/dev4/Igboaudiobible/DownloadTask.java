package com.dalvitix.dev4.Igboaudiobible;

/** One download of FileDownloader: the flag that stops it, and the sink of its progress. */
final class DownloadTask {
   private final FileDownloader downloader;
   private final String uri;
   volatile boolean cancelled;

   DownloadTask(FileDownloader downloader, String uri) {
      this.downloader = downloader;
      this.uri = uri;
   }

   void onProgress(long progressBytes, long totalBytes) {
      downloader.broadcastProgress(uri, progressBytes, totalBytes);
   }
}
