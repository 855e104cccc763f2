// Stand-in for the image picker library's image loader interface, which can't be had here.
package com.zkyouxi.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);

    void pauseDisplayImage(Context context);

    void resumeDisplayImage(Context context);
}
