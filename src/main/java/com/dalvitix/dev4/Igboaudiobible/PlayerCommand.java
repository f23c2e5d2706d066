package com.dalvitix.dev4.Igboaudiobible;

/** A command that the audio service's player may or may not support for its source. */
public enum PlayerCommand {
   SEEK_TO
}
