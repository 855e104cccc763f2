/*
 * Builds the consent sentence for the login screens, with its two bracketed titles turned into
 * clickable spans. makeProtocolString adds one link per title through addLink. Each link starts
 * CommonWebviewActivity with an ActivityType of 用户协议 or 隐私政策, which that screen maps to its page
 * address.
 */
package com.galratro.newui.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galratro.newui.webview.CommonWebviewActivity;

/**
 * 用户协议 / 隐私政策 sentence of the login screens.
 */
public class ProtocolManager {

    private static final String PROTOCOL_TEXT = "我已阅读并同意《用户协议》和《隐私政策》";

    /**
     * The sentence with 《用户协议》 and 《隐私政策》 as links in the given colour; each opens
     * CommonWebviewActivity on its page. The TextView needs LinkMovementMethod for the taps.
     */
    public static SpannableString makeProtocolString(Context context, int color) {
        SpannableString spannableString = new SpannableString(PROTOCOL_TEXT);
        addLink(spannableString, context, color, "《用户协议》", "用户协议");
        addLink(spannableString, context, color, "《隐私政策》", "隐私政策");
        return spannableString;
    }

    private static void addLink(SpannableString spannableString, final Context context, final int color,
                                String linkText, final String activityType) {
        // The span covers the title with its brackets, found in the fixed sentence. For example,
        // 《用户协议》 starts at index 7 and spans 6 characters, ending at 13.
        int start = PROTOCOL_TEXT.indexOf(linkText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, CommonWebviewActivity.class);
                intent.putExtra("ActivityType", activityType);
                // A context that is not an activity has no task to start into, so the new-task
                // flag is added.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                // Only the colour changes, and the usual link underline is turned off.
                ds.setUnderlineText(false);
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
