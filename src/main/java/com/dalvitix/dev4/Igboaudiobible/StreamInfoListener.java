package com.dalvitix.dev4.Igboaudiobible;

/** Receives a live stream's status, or StreamInfo.empty() when the server does not answer. */
public interface StreamInfoListener {
   void onStreamInfo(StreamInfo info);
}
