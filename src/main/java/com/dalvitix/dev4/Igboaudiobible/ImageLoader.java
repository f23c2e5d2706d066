package com.dalvitix.dev4.Igboaudiobible;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public final class ImageLoader {
   /** Puts a (down-sampled) drawable resource into the view. */
   public static void loadImage(ImageView view, Resources resources, int drawableId) {
      // Read the size first, then halve the image while it still covers the screen.
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(resources, drawableId, options);
      DisplayMetrics screen = resources.getDisplayMetrics();
      int sampleSize = 1;
      while (options.outWidth / (sampleSize * 2) >= screen.widthPixels
            && options.outHeight / (sampleSize * 2) >= screen.heightPixels) {
         sampleSize *= 2;
      }
      options.inJustDecodeBounds = false;
      options.inSampleSize = sampleSize;
      view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId, options));
   }
}
