package com.dalvitix.dev4.Igboaudiobible;

/** State of a cancellable playlist job. */
public enum TaskState {
   PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
