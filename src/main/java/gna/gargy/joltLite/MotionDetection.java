package gna.gargy.joltLite;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer through the context Jolt hands on, and reports a movement to one
 * MotionListener when the acceleration changes by more than the threshold between two readings.
 */
public class MotionDetection {
	/** In tenths of m/s², so the 0..100 sensitivity spans 0 to about 1 g. */
	private static int threshold;
	/** The least time in ms between two reports. */
	private static int interval;
	private static MotionListener listener;
	/** Held only while listening, so that stopListening unregisters from the same manager. */
	private static SensorManager sensorManager;
	private static float[] lastValues;
	private static long lastMoveTime;

	private static final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(final SensorEvent event) {
			final float[] values = event.values.clone();
			final float[] previous = lastValues;
			lastValues = values;
			if (previous == null) {
				return;
			}
			final float dx = values[0] - previous[0];
			final float dy = values[1] - previous[1];
			final float dz = values[2] - previous[2];
			final float movement = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			final long time = event.timestamp / 1000000;
			if (movement * 10 > threshold && time - lastMoveTime >= interval) {
				lastMoveTime = time;
				listener.onMove(movement);
			}
		}

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		}
	};

	private static SensorManager getSensorManager() {
		return (SensorManager) Jolt.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static boolean isSupported() {
		return getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static void configure(final int threshold, final int interval) {
		MotionDetection.threshold = threshold;
		MotionDetection.interval = interval;
	}

	public static void startListening(final MotionListener motionListener) {
		listener = motionListener;
		lastValues = null;
		lastMoveTime = -interval;
		sensorManager = getSensorManager();
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public static boolean isListening() {
		return sensorManager != null;
	}

	public static void stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
	}
}
