/*
 * Holds the server base address read from ZK_server_url and the path constants for pages and API
 * calls; get joins base and path by plain concatenation.
 */
package com.galratro.core.common.constants;

import android.content.Context;

import com.galratro.core.UnionApplication;
import com.galratro.core.common.bean.SdkInfo;

/**
 * 服务端地址，域名来自清单 meta-data ZK_server_url
 */
public class Url {
    /**
     * Unlike the other paths, this one is not final and can be reassigned at run time.
     */
    public static String SHOW_PAY_UI_V2 = "/page/pay";
    public static final String USER_CENTER = "/page/user_center";
    public static final String USER_PROTOCOL = "/page/user_protocol";
    public static final String PRIVACY = "/page/privacy";

    public static final String SDK_INIT = "/sdk/init";
    public static final String USER_LOGIN = "/user/login";
    public static final String USER_OAUTH = "/user/oauth";
    public static final String CHECK_BAN = "/user/check_ban";
    public static final String REPORT_EVENT = "/user/report_event";
    public static final String USER_CENTER_INFO = "/user/center_info";
    public static final String BIND_PHONE = "/user/bind_phone";
    public static final String CERTIFY = "/user/certify";
    public static final String APP_UPDATE = "/app/update";
    public static final String PAY_CONFIG = "/pay/config";
    public static final String PAY_UPLOAD = "/pay/upload";

    private static String sServerUrl;

    public static void init(Context context) {
        sServerUrl = SdkInfo.getMetaData(context, "ZK_server_url");
    }

    /**
     * If the base was never loaded and no Application is available, the text null is used, e.g.
     * get(SDK_INIT) returns null/sdk/init.
     */
    public static String get(String path) {
        // 未调用 init 时从 Application 读取
        if (sServerUrl == null && UnionApplication.getInstance() != null) {
            // Also reached when the meta-data key is absent, since sServerUrl then stays null and
            // each call repeats the lookup.
            init(UnionApplication.getInstance());
        }
        return sServerUrl + path;
    }
}
