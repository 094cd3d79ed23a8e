package com.soldato.util.photoview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.OutputStream;

/**
 * Saves a bitmap into the gallery like MediaStore.Images.Media.insertImage, but stamps the
 * added and taken dates so the picture sorts as the newest one.
 */
public class SavePhotoUtils {

    /**
     * Returns the new image's content URI as a string, or null when it could not be stored.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, title);
        values.put(Images.Media.DESCRIPTION, description);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATE_ADDED, now / 1000);
        values.put(Images.Media.DATE_TAKEN, now);
        Uri url = null;
        try {
            url = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }
        return url != null ? url.toString() : null;
    }
}
