package com.dalvitix.dev4.Igboaudiobible;

import android.content.res.AssetFileDescriptor;

/** Reads an asset track's tags. */
public class AssetTrackInfoLoader extends TrackInfoTask3<AssetFileDescriptor, MediaMetadata> {
   public AssetTrackInfoLoader(TrackInfoListener listener) { throw new UnsupportedOperationException(); }
   @Override protected MediaMetadata doInBackground(AssetFileDescriptor... files) { throw new UnsupportedOperationException(); }
}
