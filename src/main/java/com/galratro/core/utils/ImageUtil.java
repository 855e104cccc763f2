/*
 * Decodes a base64 image and saves it as a PNG in the shared image collection through MediaStore,
 * named zk_ plus the current milliseconds. Input that cannot be decoded, a failed insert and any
 * write error are only logged, so the caller gets no result.
 */
package com.galratro.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class ImageUtil {

    /**
     * base64 图片保存到相册
     */
    public static void savePic(Context context, String base64) {
        Bitmap bitmap = UiUtil.base64ToBitmap(base64);
        if (bitmap == null) {
            LogUtil.e("savePic bitmap is null");
            return;
        }
        ContentValues values = new ContentValues();
        // The millisecond stamp keeps apart the names of saves made at different moments.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "zk_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                LogUtil.e("savePic insert fail");
                return;
            }
            OutputStream os = resolver.openOutputStream(uri);
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            LogUtil.d("savePic " + uri);
        } catch (Exception e) {
            LogUtil.e("savePic error " + e.getMessage());
        }
    }
}
