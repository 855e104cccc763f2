/*
 * Sends signed, form-encoded POST requests and parses the JSON reply. postSync does the work on
 * the calling thread: it adds app_id and a sign to the parameters, encodes the body and reads the
 * whole response. post runs postSync on a new thread and hands back either the data object or a
 * message on the main thread.
 */
package com.galratro.core.server;

import android.os.Handler;
import android.os.Looper;

import com.galratro.core.common.bean.SdkInfo;
import com.galratro.core.common.bean.ServiceInfo;
import com.galratro.core.common.constants.Url;
import com.galratro.core.interfaces.UnionCallBack;
import com.galratro.core.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务端请求：POST 表单，返回 {"code":0,"msg":"ok","data":{...}}
 */
public class HttpUtil {

    /**
     * 后台线程请求，回调在主线程；code==0 时回调 data
     */
    public static void post(final String path, final Map<String, Object> params, final UnionCallBack<JSONObject> cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each path leaves exactly one of data and msg non-null, and that choice picks
                // onSuccess or onFailure below.
                JSONObject data = null;
                String msg = null;
                try {
                    JSONObject result = postSync(path, params);
                    // A reply with no code counts as -1, so only an explicit 0 is success. For
                    // example, {"code":0} with no data still succeeds, with an empty object.
                    if (result.optInt("code", -1) == 0) {
                        data = result.optJSONObject("data");
                        if (data == null) {
                            data = new JSONObject();
                        }
                    } else {
                        msg = result.optString("msg");
                    }
                } catch (Exception e) {
                    LogUtil.e("HttpUtil " + path + " error " + e.getMessage());
                    msg = "网络异常";
                }
                final JSONObject finalData = data;
                final String finalMsg = msg;
                // Callbacks run on the main thread, so callers may touch views in them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalData != null) {
                            cb.onSuccess(finalData);
                        } else {
                            cb.onFailure(finalMsg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 同步请求，返回服务端的整个应答
     */
    public static JSONObject postSync(String path, Map<String, Object> params) throws Exception {
        Map<String, Object> all = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are sent as empty strings. Caller keys named app_id or sign are
                // overwritten below.
                all.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        all.put("app_id", SdkInfo.getInstance().getAppId());
        // getAllSign receives the map after app_id is added and before sign is, so its input holds
        // app_id and every caller parameter.
        all.put("sign", ServiceInfo.getAllSign(all));

        StringBuilder body = new StringBuilder();
        // Builds key=value pairs joined by &. Keys and values are URL-encoded as UTF-8, and values
        // are turned into text through String.valueOf.
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            if (body.length() > 0) {
                body.append("&");
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        LogUtil.d("HttpUtil", "post " + path);

        HttpURLConnection conn = (HttpURLConnection) new URL(Url.get(path)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();

            // For status 400 and above the error stream is read instead, so a server error body is
            // still parsed and can carry its own code and msg.
            InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            // A reply that is not a JSON object throws here, and post turns that into its network
            // error message.
            return new JSONObject(bos.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
