/*
 * Looks up resource ids by name at run time, inside the calling context's own package, so layouts
 * and views can be found without compiled R constants. Each public method only fixes the resource
 * type.
 */
package com.galratro.core.res;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists, and
        // callers get that 0 unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
