package com.dalvitix.dev4.Igboaudiobible;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist. It travels in intents and saved state, so it is Parcelable. */
public class AudioItem implements Parcelable {
   private final String uri, title, description;
   private final AudioType type;

   public AudioItem(String uri, String title, String description, AudioType type) {
      this.uri = uri;
      this.title = title;
      this.description = description;
      this.type = type;
   }

   public static AudioItem empty() {
      throw new UnsupportedOperationException();
   }

   public static boolean isSame(AudioItem a, AudioItem b) {
      throw new UnsupportedOperationException();
   }

   public boolean isSameAs(AudioItem other) {
      throw new UnsupportedOperationException();
   }

   public String getUri() { return uri; }
   public String getTitle() { return title; }
   public String getDescription() { return description; }
   public String getArtist() { return ""; }
   public String getAlbum() { return ""; }
   public String getYear() { return ""; }
   public String getArtwork() { return ""; }
   public AudioType getTrackType() { return type; }

   public boolean isAsset() {
      throw new UnsupportedOperationException();
   }

   public boolean isDownloadable() {
      throw new UnsupportedOperationException();
   }

   public boolean hasShareableUri() {
      throw new UnsupportedOperationException();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      throw new UnsupportedOperationException();
   }

   public static final Parcelable.Creator<AudioItem> CREATOR = null;
}
