// Stand-in for the TopOn support helper: keeps the server's TopOn settings.
package com.ads.topon.support;

import java.util.Map;

public final class TopOnHelper {
    public static Map<String, Object> toponMap;

    public static void setToponMap(Map<String, Object> map) {
        toponMap = map;
    }
}
