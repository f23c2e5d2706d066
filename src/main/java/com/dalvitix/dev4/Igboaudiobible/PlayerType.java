package com.dalvitix.dev4.Igboaudiobible;

/** The user's player preference. */
public enum PlayerType {
   STREAM
}
