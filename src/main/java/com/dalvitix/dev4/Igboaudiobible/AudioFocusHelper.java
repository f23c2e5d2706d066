package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for the audio focus for the audio service and tells it when the focus goes or comes back:
 * a short loss pauses playback until the focus returns, a loss that may duck lowers the volume.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
   /** Volume while another app's sound plays over ours. */
   private static final float DUCK_VOLUME = 0.1f;

   private final AudioService service;
   private final AudioManager audioManager;

   AudioFocusHelper(AudioService service) {
      this.service = service;
      this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
   }

   boolean requestFocus(int streamType) {
      return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) ==
         AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
   }

   void abandonFocus() {
      audioManager.abandonAudioFocus(this);
      service.focusState = FocusState.NoFocusNoDuck;
   }

   @Override
   public void onAudioFocusChange(int focusChange) {
      if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
         service.focusState = FocusState.Focused;
         setVolume(1f);
         service.playIfPaused(null);
      }
      else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
         service.focusState = FocusState.NoFocusCanDuck;
         setVolume(DUCK_VOLUME);
      }
      else {
         service.focusState = FocusState.NoFocusNoDuck;
         // A lasting loss pauses as the user would; a short one resumes when the focus returns
         if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            service.pause(true);
         }
         else {
            service.pauseIfPlaying();
         }
      }
   }

   private void setVolume(float volume) {
      if (service.player != null) {
         service.player.mediaPlayer.setVolume(volume, volume);
      }
   }
}
