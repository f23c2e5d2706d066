package com.dalvitix.dev4.Igboaudiobible;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store links for Market13068. isAmazon and isSamsung stand in for the store build flags of
 * an outside store: this build is made for no such store, so both answer false unless a test sets them.
 */
final class StoreLauncher {
   private static boolean amazon;
   private static boolean samsung;

   /** Only a test calls this, to take the Amazon or Samsung branch. */
   static void setStoreFlags(boolean isAmazon, boolean isSamsung) {
      amazon = isAmazon;
      samsung = isSamsung;
   }

   static boolean isAmazon() {
      return amazon;
   }

   static boolean isSamsung() {
      return samsung;
   }

   /** "details?id=P" gives "android?p=P" and "developer?id=D" gives "android?s=D&showAll=1"; anything else gives "". */
   static String toAmazonAppId(String sublink) {
      if (sublink.startsWith("details?id=")) {
         return "android?p=" + sublink.substring("details?id=".length());
      }
      if (sublink.startsWith("developer?id=")) {
         return "android?s=" + sublink.substring("developer?id=".length()) + "&showAll=1";
      }
      return "";
   }

   /** The Samsung Apps page of the app that "details?id=P" names, or "" for any other link. */
   static String getSamsungAppsUri(Context context, String sublink) {
      if (sublink.startsWith("details?id=")) {
         return "samsungapps://ProductDetail/" + sublink.substring("details?id=".length());
      }
      return "";
   }

   /** Views the uri, or the web address when no app handles the uri. */
   static void launchUri(Context context, String uri, String fallbackWebUri) {
      try {
         context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
      }
      catch (ActivityNotFoundException e) {
         context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackWebUri)));
      }
   }
}
