/*
 * Reports compass heading changes from the orientation sensor to an OrientationListener, skipping
 * changes of one degree or less.
 */
package app.monitor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensorListener implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    public float lastOrientation = 0;
    public OrientationListener listener = null;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            float orientation = sensorEvent.values[0];
            // From lastOrientation 10, a reading of 10.8 is ignored, while 11.5 is reported and
            // becomes the new reference. listener must be set before events arrive.
            if (Math.abs(orientation - lastOrientation) > 1) {
                lastOrientation = orientation;
                listener.OnOrirentationChange(orientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public static class OrientationListener {
        public void OnOrirentationChange(float orientation) {
            // The base method throws, so a subclass that overrides it is required.
            throw new NullPointerException();
        }
    }
}
