package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and tells its SensorListener (the context it is made with) when the
 * device is shaken.
 */
public class SensorHelper implements SensorEventListener {

    /** A shake is an acceleration above this many times the earth's gravity. */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;

    public interface SensorListener {
        void refreshData();
    }

    private final SensorListener listener;
    private SensorManager sensorManager;

    public SensorHelper(Context context) {
        this.listener = (SensorListener) context;
    }

    /** Returns false when the device has no accelerometer. */
    public boolean start(SensorManager sensorManager) {
        Sensor accelerometer = sensorManager == null ? null
                : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) return false;
        this.sensorManager = sensorManager;
        return sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        sensorManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_GRAVITY) {
            listener.refreshData();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
