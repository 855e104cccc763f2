package com.galratro.newui.base;

/**
 * Base of the SDK screens that host dialog fragments; kept on SdkActivityStackManager's stack
 * while it lives, as BaseActivity does.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
