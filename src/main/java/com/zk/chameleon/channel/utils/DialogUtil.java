/*
 * Builds a non-cancelable loading dialog from resources looked up by name through UIManager, with
 * an optional message and optional window transparency.
 */
package com.zk.chameleon.channel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratro.core.res.UIManager;

public class DialogUtil {

    /**
     * Returns the dialog without showing it; the caller shows and dismisses it. Passing true for
     * bgAlpha sets the window alpha to 0.8.
     */
    public static Dialog createDialog(Context context, boolean bgAlpha, String msg) {

        Dialog progressDialog = new Dialog(context, UIManager.getStyle(context, "zk_fx_loading_style"));

        if (bgAlpha) {  //设置背景透明

            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            if (lp != null) {
                lp.alpha = 0.8f;  //0.0-1.0
                progressDialog.getWindow().setAttributes(lp);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);    //获取LayoutInflater

        View view = inflater.inflate(UIManager.getLayout(context, "zk_fx_loading_dialog"), null);// 得到加载view

        LinearLayout ll_dialog = (LinearLayout) view.findViewById(UIManager.getID(context, "ll_dialog"));// 加载布局
        ProgressBar pb_progress_bar = (ProgressBar) view.findViewById(UIManager.getID(context, "pb_progress_bar"));    //progressBar
        pb_progress_bar.setVisibility(View.VISIBLE);
        TextView tv_loading = (TextView) view.findViewById(UIManager.getID(context, "tv_loading"));    // 提示文字

        // A null or empty message hides the text view, leaving only the progress bar.
        if (msg != null && !msg.equals("")) {
            tv_loading.setText(msg);// 设置加载文字
            tv_loading.setTextColor(context.getResources().getColor(UIManager.getColor(context, "zk_res2_bg_main_color")));
        } else {
            tv_loading.setVisibility(View.GONE);
        }


        // The ll_dialog view found in the inflated layout becomes the content, sized to match the
        // window.
        progressDialog.setContentView(ll_dialog, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Back presses do not close it; it stays until code dismisses it.
        progressDialog.setCancelable(false);//不可取消

        return progressDialog;
    }
}
