// Stand-in for the image picker library, which can't be had here.
// Entry point: keeps the image loader and the callback, and opens the picker screen.
package com.zkyouxi.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zkyouxi.library.imgsel.common.ImageLoader;
import com.zkyouxi.library.imgsel.config.ISListConfig;
import com.zkyouxi.library.imgsel.ui.ISListActivity;

import java.util.ArrayList;

public class ISNav {

    private static ISNav sInstance;
    private ImageLoader imageLoader;
    private Context context;
    private imageSelectCallBack callBack;

    public interface imageSelectCallBack {
        void callBack(ArrayList<String> pathList);
    }

    public static synchronized ISNav getInstance() {
        if (sInstance == null) {
            sInstance = new ISNav();
        }
        return sInstance;
    }

    public void init(ImageLoader loader, Context context) {
        this.imageLoader = loader;
        this.context = context;
    }

    public ISNav setCallBack(imageSelectCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /** Opens the picker list in the given activity; the choice goes to the callback. */
    public void toListActivity(Activity activity, ISListConfig config, int requestCode) {
        Intent intent = new Intent(activity, ISListActivity.class);
        intent.putExtra(ISListActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The loader given to init; ISListActivity draws its rows with it. */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Hands the picked paths (empty when nothing was picked) to the callback, once. */
    public void deliver(ArrayList<String> pathList) {
        imageSelectCallBack cb = callBack;
        callBack = null;
        if (cb != null) {
            cb.callBack(pathList);
        }
    }
}
