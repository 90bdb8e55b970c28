package me.garmedor.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake: SHAKE_COUNT readings whose acceleration changed faster than FORCE_THRESHOLD,
 * each within GAP_NS of the one before. After a shake the next one can come QUIET_NS later at the
 * earliest.
 */
public class ShakeListener implements SensorEventListener {

	// Change of acceleration per second in m/s^2, summed over the three axes. A brisk shake
	// reaches several hundred; walking stays well under 100.
	private static final float FORCE_THRESHOLD = 250f;
	private static final long GAP_NS = 500000000L;
	private static final long QUIET_NS = 1000000000L;
	private static final int SHAKE_COUNT = 4;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager sensorManager;
	private Sensor accelerometer;
	private OnShakeListener listener;

	private float[] last;
	private long lastTime;
	private long lastForceTime;
	private long lastShakeTime;
	private int forceCount;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public boolean IsSupported() {
		return accelerometer != null;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public void resume() {
		last = null;
		forceCount = 0;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		long now = event.timestamp;
		// Timestamps are in nanoseconds. A reading with no time passed is skipped.
		if (last != null && now > lastTime) {
			float change = Math.abs(v[0] - last[0]) + Math.abs(v[1] - last[1]) + Math.abs(v[2] - last[2]);
			float force = change * 1e9f / (now - lastTime);
			if (force > FORCE_THRESHOLD) {
				if (forceCount > 0 && now - lastForceTime > GAP_NS) {
					forceCount = 0;
				}
				forceCount++;
				lastForceTime = now;
				if (forceCount >= SHAKE_COUNT && (lastShakeTime == 0 || now - lastShakeTime > QUIET_NS)) {
					forceCount = 0;
					lastShakeTime = now;
					if (listener != null) {
						listener.onShake();
					}
				}
			}
		}
		last = new float[] { v[0], v[1], v[2] };
		lastTime = now;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
