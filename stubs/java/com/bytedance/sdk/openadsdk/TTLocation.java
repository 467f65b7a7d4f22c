// Stand-in for Pangle's location value.
package com.bytedance.sdk.openadsdk;

public class TTLocation {
    private final double latitude;
    /**
     * No getters here, unlike Pangle's TTLocation.
     */
    private final double longitude;

    public TTLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
