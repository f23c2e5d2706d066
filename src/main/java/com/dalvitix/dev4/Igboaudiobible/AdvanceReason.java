package com.dalvitix.dev4.Igboaudiobible;

/** Why a playlist moves to another track. */
public enum AdvanceReason {
   MANUAL, COMPLETION
}
