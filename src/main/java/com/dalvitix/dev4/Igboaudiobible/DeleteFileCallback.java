package com.dalvitix.dev4.Igboaudiobible;

/**
 * The end of AudioCacheService.deleteAudio: once the file is gone the entry is incomplete and
 * READY again and DELETED is broadcast; otherwise ERROR goes out with a message.
 */
final class DeleteFileCallback {
   private final AudioCacheService service;
   private final String fromUri;
   private final String filePath;

   DeleteFileCallback(AudioCacheService service, String fromUri, String filePath) {
      this.service = service;
      this.fromUri = fromUri;
      this.filePath = filePath;
   }

   void onDeleted(boolean deleted) {
      if (deleted) {
         service.setComplete(fromUri, false);
         service.setState(fromUri, CacheState.READY);
         service.broadcastDeleted(fromUri, filePath);
      } else {
         service.broadcastErrorMessage(fromUri, service.getString(R.string.unable_to_delete_file, filePath));
      }
   }
}
