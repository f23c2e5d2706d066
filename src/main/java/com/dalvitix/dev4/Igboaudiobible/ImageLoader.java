package com.dalvitix.dev4.Igboaudiobible;

import android.content.res.Resources;
import android.widget.ImageView;

public final class ImageLoader {
   /** Puts a (down-sampled) drawable resource into the view. */
   public static void loadImage(ImageView view, Resources resources, int drawableId) { throw new UnsupportedOperationException(); }
}
