/*
 * Field names double as JSON keys, so renaming one breaks the mapping. A key missing from the JSON
 * leaves its field null, and there are only getters, so the values cannot be changed after
 * parsing.
 */
package com.galratro.core.common.bean;

import java.util.List;

/**
 * 客服信息，由 Gson 从服务端的 feedback 填充
 */
public class FeedbackInfo {
    private List<String> tel;
    private List<String> qq;
    private String h5kf_url;
    private String time_range;
    private String wechat;

    public List<String> getTel() {
        return tel;
    }

    public List<String> getQq() {
        return qq;
    }

    public String getH5kf_url() {
        return h5kf_url;
    }

    public String getTime_range() {
        return time_range;
    }

    public String getWechat() {
        return wechat;
    }
}
