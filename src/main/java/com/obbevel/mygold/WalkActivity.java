/*
 * Shows today's step count from the device's cumulative step counter. The listener is registered
 * in onResume and removed in onPause. onSensorChanged turns each cumulative reading into today's
 * steps by subtracting a base, stored in MMKV under "walk_day" and "walk_base" so it survives
 * restarts. For example, a base of 12000 and a reading of 12500 show 500.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.obbevel.duoduo.R;
import com.tencent.mmkv.MMKV;

/**
 * Today's steps from the step counter. The counter runs since boot, so the first reading of a day
 * is kept as that day's base.
 */
public class WalkActivity extends BaseActivity implements SensorEventListener {
    public SensorManager sensorManager;
    public TextView stepsText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_info);
        ((TextView) findViewById(R.id.title)).setText("走路");
        ((TextView) findViewById(R.id.desc)).setText("今日步数");
        stepsText = findViewById(R.id.note);
        stepsText.setText("0");
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Devices without a step counter get a message instead of a listener.
        Sensor counter = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_UI);
        } else {
            ((TextView) findViewById(R.id.desc)).setText("当前设备不支持计步");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The step counter reports a cumulative count as a float in values[0].
        long total = (long) event.values[0];
        MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
        // A new day, or a counter that restarted with a reboot, starts a new base.
        if (!today.equals(kv.getString("walk_day", "")) || total < kv.getLong("walk_base", 0)) {
            // commit() writes at once, so the read on the next line already sees the new base.
            kv.putString("walk_day", today).putLong("walk_base", total).commit();
        }
        // On the first reading of a day this shows 0, because total just became the base.
        stepsText.setText(String.valueOf(total - kv.getLong("walk_base", 0)));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
