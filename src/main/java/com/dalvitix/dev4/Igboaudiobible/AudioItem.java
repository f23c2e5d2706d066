package com.dalvitix.dev4.Igboaudiobible;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

/** One track of a playlist. It travels in intents and saved state, so it is Parcelable. */
public class AudioItem implements Parcelable {
   private static final AudioItem EMPTY = new AudioItem("", "", "", AudioType.ASSET);

   private final String uri, title, description;
   private final AudioType type;

   public AudioItem(String uri, String title, String description, AudioType type) {
      this.uri = uri;
      this.title = title;
      this.description = description;
      this.type = type;
   }

   /** The item that stands for "no track": it is the same as no item, itself included. */
   public static AudioItem empty() {
      return EMPTY;
   }

   /** Null-safe {@link #isSameAs(AudioItem)}. */
   public static boolean isSame(AudioItem a, AudioItem b) {
      return a != null && a.isSameAs(b);
   }

   /** Same uri, title, description and type; false for null and for the empty item (no uri). */
   public boolean isSameAs(AudioItem other) {
      return other != null && !"".equals(uri) && equal(uri, other.uri)
         && equal(title, other.title) && equal(description, other.description) && type == other.type;
   }

   private static boolean equal(String a, String b) {
      return a == null ? b == null : a.equals(b);
   }

   public String getUri() { return uri; }
   public String getTitle() { return title; }
   public String getDescription() { return description; }
   public String getArtist() { return ""; }
   public String getAlbum() { return ""; }
   public String getYear() { return ""; }
   public String getArtwork() { return ""; }
   public AudioType getTrackType() { return type; }

   /** A file in the playlist's asset folder: it opens as folder + "/" + uri. */
   public boolean isAsset() {
      return type == AudioType.ASSET;
   }

   /** A remote file, which can be downloaded into the cache. */
   public boolean isDownloadable() {
      return type == AudioType.REMOTE;
   }

   /** The uri is a web URL, worth appending to shared text. */
   public boolean hasShareableUri() {
      return URLUtil.isNetworkUrl(uri);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      out.writeString(uri);
      out.writeString(title);
      out.writeString(description);
      out.writeString(type.name());
   }

   public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
      @Override
      public AudioItem createFromParcel(Parcel in) {
         return new AudioItem(in.readString(), in.readString(), in.readString(), AudioType.valueOf(in.readString()));
      }

      @Override
      public AudioItem[] newArray(int size) {
         return new AudioItem[size];
      }
   };
}
