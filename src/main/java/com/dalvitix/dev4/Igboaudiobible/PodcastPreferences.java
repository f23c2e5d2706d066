package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PodcastPreferences {
   /** Preference key of the player type, the name of a PlayerType. */
   static final String PLAYER_TYPE = "com.dalvitix.dev4.Igboaudiobible.PLAYER_TYPE";

   /** The user's player type; STREAM until one is chosen. */
   public static PlayerType getPlayerType(Context context) {
      return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PLAYER_TYPE, PlayerType.STREAM.name()));
   }
}
