/*
 * Builds request signatures from a parameter map and the app key held by SdkInfo.
 */
package com.galratro.core.common.bean;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名
 */
public class ServiceInfo {

    /**
     * 参数按 key 排序拼成 k=v&k=v（嵌套的 Map 同样排序拼接），末尾加 app key，取 MD5 小写
     */
    public static String getAllSign(Map<String, Object> params) {
        // With a null app key, the text null is appended; any digest or encoding failure returns
        // an empty string instead of throwing.
        String text = join(params) + SdkInfo.getInstance().getAppKey();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0..255 and formatting with %02x gives two hex digits per byte, so a
                // successful result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    private static String join(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys in natural order, and a null key throws. Example:
        // {b=2, a={d=4, c=3}} joins to a=c=3&d=4&b=2.
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append("=");
            sb.append(value instanceof Map ? join((Map<String, ?>) value) : value);
        }
        return sb.toString();
    }
}
