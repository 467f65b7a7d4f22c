package com.obbevel.mygold.permission.plugin;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The one place where the app reaches device sensors (so privacy checks can see each use).
 */
public final class PermissionManager {
    public static Sensor getDefaultSensor(SensorManager sensorManager, int type) {
        return sensorManager == null ? null : sensorManager.getDefaultSensor(type);
    }
}
