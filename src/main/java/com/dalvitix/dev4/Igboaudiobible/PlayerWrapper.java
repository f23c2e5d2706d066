package com.dalvitix.dev4.Igboaudiobible;

import android.media.MediaPlayer;

/** The audio service's MediaPlayer and the commands its source allows: a live stream can't seek. */
class PlayerWrapper {
   final MediaPlayer mediaPlayer;
   private final boolean live;

   PlayerWrapper(MediaPlayer mediaPlayer, boolean live) {
      this.mediaPlayer = mediaPlayer;
      this.live = live;
   }

   boolean supports(PlayerCommand command) {
      return command != PlayerCommand.SEEK_TO || ! live;
   }

   void seekTo(int millis) {
      if (supports(PlayerCommand.SEEK_TO)) {
         mediaPlayer.seekTo(millis);
      }
   }
}
