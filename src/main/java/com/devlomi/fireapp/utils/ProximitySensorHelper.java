/*
 * Ties the proximity sensor to a listener and to a screen-off wake lock, which are driven
 * separately. enable() and disable() register and unregister for sensor readings. start() and
 * stop() hold and release the wake lock that lets the system turn the screen off while something
 * is close. Each reading is classed as near or far and reported as onProximityRestore or
 * onProximityRelease.
 */
package com.devlomi.fireapp.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class ProximitySensorHelper implements SensorEventListener {

    public interface Listener {
        //nothing near the sensor any more
        void onProximityRelease();

        //something (the ear) is near the sensor
        void onProximityRestore();
    }

    private final Listener listener;
    private final SensorManager sensorManager;
    /**
     * Null on devices without a proximity sensor. enable() then does nothing and no callbacks
     * arrive.
     */
    private final Sensor sensor;
    private final PowerManager.WakeLock wakeLock;
    private boolean listening;

    public ProximitySensorHelper(Context context, Listener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fireapp:proximity");
    }

    //listens to the sensor
    public void enable() {
        if (!listening && sensor != null) {
            // Stores whether registration succeeded. A failed attempt can then be retried, and
            // disable() only unregisters a real registration.
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void disable() {
        if (listening) sensorManager.unregisterListener(this);
        listening = false;
    }

    //screen goes off while something is near the sensor
    public void start() {
        // Guarded because a wake lock counts references by default, so a second acquire would need
        // a second release. Without a timeout the lock is held until stop().
        if (!wakeLock.isHeld()) wakeLock.acquire();
    }

    public void stop() {
        if (wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //near reads below the sensor's range (many sensors only report 0 or the maximum)
        if (event.values[0] < event.sensor.getMaximumRange()) {
            listener.onProximityRestore();
        } else {
            listener.onProximityRelease();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
