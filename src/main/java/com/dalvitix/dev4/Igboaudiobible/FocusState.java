package com.dalvitix.dev4.Igboaudiobible;

/** Whether the audio service holds the audio focus, and whether it may play on ducked. */
public enum FocusState {
   NoFocusNoDuck, NoFocusCanDuck, Focused
}
