package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;

public final class PodcastPreferences {
   public static PlayerType getPlayerType(Context context) { throw new UnsupportedOperationException(); }
}
