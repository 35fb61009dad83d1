// Stand-in for the App Inventor runtime, written from this component's calls: the host loads the
// real one, which can't be had here.
package com.google.appinventor.components.runtime.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.google.appinventor.components.runtime.Form;

import java.io.IOException;
import java.io.InputStream;

/** Reads the app's media files. */
public final class MediaUtil {
  private MediaUtil() {
  }

  /** Decodes a media image; throws IOException when it is missing or is no image. */
  public static BitmapDrawable getBitmapDrawable(Form form, String mediaPath) throws IOException {
    // Only classpath assets/ here; App Inventor also accepts URLs and file paths.
    try (InputStream stream = form.openAsset(mediaPath)) {
      Bitmap bitmap = BitmapFactory.decodeStream(stream);
      if (bitmap == null) {
        throw new IOException("Cannot decode image " + mediaPath);
      }
      return new BitmapDrawable(form.getResources(), bitmap);
    }
  }
}
