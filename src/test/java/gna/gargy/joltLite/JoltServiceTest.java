/*
 * Drives MotionDetection and JoltService under Robolectric with fake accelerometer swings and a
 * looper clock the test controls. A service test launches the main screen with an accelerometer
 * and 300 ms sounds, arms it, and starts the service from the intent that was sent. It then
 * alternates move, which feeds sensor events, with later, which advances the clock and runs the
 * tasks now due. Because move stamps its events from the same uptime clock that later advances,
 * the intervals MotionDetection checks follow the simulated time.
 */
package gna.gargy.joltLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class JoltServiceTest {
	private Jolt jolt;
	private SensorManager sensors;
	private Sensor accelerometer;

	/**
	 * Clears the static running flag and the sensor registration first, so that state left by an
	 * earlier test cannot change this launch; the sensor manager is read after giveDevice has
	 * added the accelerometer to it.
	 */
	@Before
	public void launchJolt() throws Exception {
		JoltService.isRunning = false;
		MotionDetection.stopListening();
		jolt = JoltTest.launch().get();
		accelerometer = JoltTest.giveDevice(jolt);
		sensors = (SensorManager) jolt.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Moves the phone by delta m/s² along x and back, at the clock's time. */
	private void move(final float delta) {
		// Uptime is in ms and the event timestamp in ns, which MotionDetection divides back by
		// 1000000. Both events of a move share one stamp, so with a nonzero interval a move
		// reports at most once.
		final long now = SystemClock.uptimeMillis() * 1000000;
		for (final float x : new float[] {delta, 0}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f})
					.setTimestamp(now).build());
		}
	}

	/**
	 * Moving the main looper's clock is also what advances SystemClock.uptimeMillis for the next
	 * move's timestamps.
	 */
	private static void later(final long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void motionDetectionReportsMovesAboveTheThresholdOncePerInterval() {
		final List<Float> moves = new ArrayList<Float>();
		// A threshold of 50 means more than 5 m/s². The first move(6) reports: its opening event
		// only seeds the previous reading, and the return to 0 gives 6 > 5 at a time at least 1000
		// ms past the start value -1000. The second swing falls inside the interval. After 1000 ms
		// a swing of 4 gives 40, which is not above 50.
		MotionDetection.configure(50, 1000);
		MotionDetection.startListening(moves::add);
		move(6);
		assertEquals(1, moves.size());
		move(6);
		assertEquals(1, moves.size());
		later(1000);
		move(4);
		assertEquals(1, moves.size());
		// The new threshold applies while listening: the same swing of 4 now gives 40 > 30, and
		// 1000 ms have passed, so it is the second report.
		MotionDetection.configure(30, 1000);
		move(4);
		assertEquals(2, moves.size());

		// Once stopped, no events reach the detector, so even a swing that would pass both checks
		// adds nothing.
		MotionDetection.stopListening();
		assertFalse(MotionDetection.isListening());
		later(1000);
		move(6);
		assertEquals(2, moves.size());
	}

	@Test
	public void aJoltPlaysTheSoundAfterTheDelayOneTriggerAtATime() {
		((SeekBar) jolt.findViewById(R.id.delayBar)).setProgress(2);
		((SeekBar) jolt.findViewById(R.id.volume)).setProgress(4);
		// The delay bar at 2 puts the sound 2 s after a jolt, and giveDevice makes every sound 300
		// ms long, which the vibration length below is expected to match.
		final ServiceController<JoltService> controller = JoltTest.start(JoltTest.arm(jolt));
		final JoltService service = controller.get();
		final PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		final Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
		final AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

		// Jolts at 0 s, 1.1 s (pending) and 2.15 s (playing): a trigger from either of the last two
		// would play at 3.1 s or 4.15 s, where the sound is checked silent.
		move(10);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		later(1100);
		move(10);
		later(900);
		assertTrue(service.mp.isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		later(150);
		move(10);
		later(1050);
		assertFalse(service.mp.isPlaying());
		later(1000);
		assertFalse(service.mp.isPlaying());

		controller.destroy();
		assertFalse(wakeLock.isHeld());
		assertFalse(MotionDetection.isListening());
		later(1000);
		final List<Intent> sent = shadowOf(jolt.getApplication()).getBroadcastIntents();
		assertFalse(sent.get(sent.size() - 1).getBooleanExtra("status", true));
	}

	@Test
	public void aSoundFromStoragePlaysTheSameWay() throws Exception {
		jolt.findViewById(R.id.toggleButton2).performClick();
		JoltTest.pickFile(jolt, "mine.wav").createNewFile();
		final JoltService service = JoltTest.start(JoltTest.arm(jolt)).get();
		move(10);
		later(0);
		assertTrue(service.mp.isPlaying());
	}

	@Test
	public void serviceStopsWithAToastWhenItCannotAlarm() throws Exception {
		shadowOf(sensors).removeSensor(accelerometer);
		ServiceController<JoltService> service = JoltTest.start(JoltTest.arm(jolt));
		assertEquals("No accelerometer detected!", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		shadowOf(sensors).addSensor(accelerometer);

		jolt.findViewById(R.id.toggleButton2).performClick();
		final File file = JoltTest.pickFile(jolt, "sound.wav");
		file.createNewFile();
		// The intent is taken while the file exists and the file is deleted before the service
		// starts, so only the service's own check can find it gone.
		Intent sent = JoltTest.arm(jolt);
		file.delete();
		service = JoltTest.start(sent);
		assertEquals("File no longer exists  (" + file.getPath() + ")", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		file.createNewFile();
		// Makes setting that path as the player's data source throw, so a file that exists but
		// cannot be opened gets a different toast from a missing one.
		ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("unreadable"));
		service = JoltTest.start(JoltTest.arm(jolt));
		assertEquals("File has the wrong format (" + file.getPath() + ")", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();

		// A sticky restart after the process was killed delivers no intent.
		final JoltService restarted = Robolectric.buildService(JoltService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void screenOffKeepsTheServiceListeningWithItsSettings() {
		final JoltService service = JoltTest.start(JoltTest.arm(jolt)).get();
		jolt.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		later(0);
		assertTrue(MotionDetection.isListening());
		// The 4 m/s² swing stays under the sensitivity the service kept through screen off and
		// schedules nothing, while the 6 m/s² swing passes it.
		move(4);
		assertFalse(service.isScheduled);
		move(6);
		assertTrue(service.isScheduled);
	}

	@Test
	public void aCallPausesTheAlarmOnlyWithPauseOnCall() {
		((SeekBar) jolt.findViewById(R.id.delayBar)).setProgress(1);
		ServiceController<JoltService> controller = JoltTest.start(JoltTest.arm(jolt));
		JoltService service = controller.get();
		Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		move(10);
		later(1000);
		assertTrue(service.mp.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(service.mp.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		later(1000);
		move(10);
		// Going off-hook before the 1 s delay ends keeps the pending jolt from playing, and a jolt
		// during the call plays nothing either.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		later(1000);
		assertFalse(service.mp.isPlaying());
		move(10);
		later(1000);
		assertFalse(service.mp.isPlaying());
		controller.destroy();

		((CheckBox) jolt.findViewById(R.id.checkBox1)).setChecked(false);
		service = JoltTest.start(JoltTest.arm(jolt)).get();
		vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
		phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		move(10);
		later(1000);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(service.mp.isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
	}
}
