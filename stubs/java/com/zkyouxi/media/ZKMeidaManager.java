// Stand-in for the media (ad attribution) report SDK, which can't be had here.
// It logs each report and keeps it in a list.
package com.zkyouxi.media;

import android.util.Log;

import com.zkyouxi.media.bean.MediaPayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZKMeidaManager {

    private static final String TAG = "ZKMedia";
    private static ZKMeidaManager sInstance;
    private final List<String> reports = new ArrayList<>();

    public static synchronized ZKMeidaManager getSingleInstance() {
        if (sInstance == null) {
            sInstance = new ZKMeidaManager();
        }
        return sInstance;
    }

    public void register(String[] args) {
        report("register " + Arrays.toString(args));
    }

    public void pay(MediaPayInfo payInfo) {
        report("pay " + payInfo);
    }

    /** The reports sent so far, oldest first. */
    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    private synchronized void report(String report) {
        Log.i(TAG, report);
        reports.add(report);
    }
}
