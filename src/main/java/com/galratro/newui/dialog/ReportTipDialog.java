package com.galratro.newui.dialog;

import android.app.DialogFragment;

/**
 * 举报提示框. Only the type of a field in InvokeUi; nothing shows it.
 */
public class ReportTipDialog extends DialogFragment {
}
