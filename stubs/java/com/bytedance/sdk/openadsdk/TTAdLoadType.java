// Stand-in for the ad service SDK's load type, which can't be had here.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
