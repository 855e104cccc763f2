/*
 * Asks the server about an update by posting the version code from DeviceInfo. The callback is
 * raw, so it gets HttpUtil's data JSONObject on success or its message on failure, on the main
 * thread.
 */
package com.galratro.core.server.application;

import android.content.Context;

import com.galratro.core.common.bean.DeviceInfo;
import com.galratro.core.common.constants.Url;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.server.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新检查
 */
public class ApplicationManager {

    @SuppressWarnings("unchecked")
    public void updateApplication(Context context, UnionCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("version_code", DeviceInfo.getInstance().getVersionCode());
        HttpUtil.post(Url.APP_UPDATE, params, callBack);
    }
}
