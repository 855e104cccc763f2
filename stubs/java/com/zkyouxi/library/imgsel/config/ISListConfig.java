// Stand-in for the image picker library's list configuration, which can't be had here.
package com.zkyouxi.library.imgsel.config;

import java.io.Serializable;

public class ISListConfig implements Serializable {

    private boolean multiSelect;
    private boolean rememberSelected;
    private int statusBarColor;

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            config.rememberSelected = rememberSelected;
            return this;
        }

        public Builder statusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public ISListConfig build() {
            return config;
        }
    }
}
