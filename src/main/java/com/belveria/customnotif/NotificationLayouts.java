/*
 * Maps layout names to resource ids from R.layout; getLayoutId returns 0 for any unknown name, so
 * callers must treat 0 as not found.
 */
package com.belveria.customnotif;

import java.util.HashMap;
import java.util.Map;

public class NotificationLayouts {
    private static final Map<String, Integer> LAYOUT_MAP = new HashMap<>();

    static {
        LAYOUT_MAP.put("notif_6_collapsed", R.layout.notif_6_collapsed);
        LAYOUT_MAP.put("notif_6_expanded", R.layout.notif_6_expanded);
    }

    public static int getLayoutId(String layoutName) {
        Integer layoutId = LAYOUT_MAP.get(layoutName);
        return layoutId != null ? layoutId : 0;
    }
}
