/*
 * Turns accelerometer and magnetometer readings into pitch, roll and azimuth in degrees and hands
 * them to a single listener. A lazily created shared instance registers itself for both sensors in
 * start and unregisters in stop. Each event replaces the latest reading of its sensor type,
 * rebuilds the rotation matrix from both stored readings, and reports the resulting angles.
 */
package com.dortabex.center.business.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    private static volatile OrientationSensor instance;

    private OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public static OrientationSensor getInstance(Context context) {
        if (instance == null) {
            synchronized (OrientationSensor.class) {
                if (instance == null) {
                    // Double-checked creation, so only the first caller's context is used to reach
                    // the sensor service; the volatile field makes the finished object visible to
                    // other threads.
                    instance = new OrientationSensor(context);
                }
            }
        }
        return instance;
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private OrientationListener listener;

    public void start(OrientationListener l) {
        // Replaces any earlier listener; a sensor the device lacks is simply not registered.
        listener = l;
        if (sensorManager != null) {
            if (accelerometer != null)
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            if (magnetometer != null)
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int t = event.sensor.getType();
        if (t == Sensor.TYPE_ACCELEROMETER) {
            // Keeps the event's own array rather than a copy; until both kinds of reading have
            // arrived, the other side is still the zero-filled initial array.
            gravity = event.values;
        }
        if (t == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        float[] R = new float[9];
        float[] I = null;
        float[] orientation = new float[3];
        if (!SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) return;
        SensorManager.getOrientation(R, orientation);
        // orientation: azimuth, pitch, roll in radians
        float pitch = (float) Math.toDegrees(orientation[1]);
        float roll = (float) Math.toDegrees(orientation[2]);
        float azimuth = (float) Math.toDegrees(orientation[0]);
        if (listener != null) listener.onOrientationChanged(pitch, roll, azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
// ignore
    }

    public interface OrientationListener {
        void onOrientationChanged(float pitch, float roll, float azimuth);
    }
}
