/*
 * Checks the main screen under Robolectric: controls and labels, saved settings, arming and
 * stopping, sound picking, menu items, the first-launch dialog and resource ids. Its static
 * helpers are shared with JoltServiceTest and chain in order. The screen is launched from the
 * manifest's launcher intent and the device is given an accelerometer. The start toggle is then
 * clicked and the arm countdown waited out, and the intent it sent goes to a freshly created
 * service.
 */
package gna.gargy.joltLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoltTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * JoltService.isRunning and MotionDetection's registration are static, so they are cleared
	 * before each test to keep one test's service from showing in the next.
	 */
	@Before
	public void resetStatics() {
		JoltService.isRunning = false;
		MotionDetection.stopListening();
	}

	/** Starts the activity that the manifest's launcher entry names, as a phone's launcher does. */
	static ActivityController<? extends Jolt> launch() throws Exception {
		// The launcher intent names the activity class. asSubclass fails at once if that class is
		// not a Jolt, and setup drives the activity through creation to a resumed, visible state.
		final Application app = RuntimeEnvironment.getApplication();
		final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Class<? extends Jolt> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Jolt.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Answers the pick button's chooser with a URI, as a picker does. */
	static void pick(final Jolt jolt, final Uri uri) {
		// Clicking starts the chooser. peekNextStartedActivity leaves it queued, so a test can
		// still read it with getNextStartedActivity after the result is delivered.
		jolt.findViewById(R.id.imageButton1).performClick();
		shadowOf(jolt).receiveResult(shadowOf(jolt).peekNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri));
	}

	/** Picks a file through the pick button's chooser, as a file manager answers it. */
	static File pickFile(final Jolt jolt, final String name) {
		// Only a file URI is built and the file is not created, so the caller decides whether it
		// exists when the screen or service looks for it.
		final File file = new File(jolt.getFilesDir(), name);
		pick(jolt, Uri.fromFile(file));
		return file;
	}

	/** Arms with no arm delay, waits out the countdown and returns the intent sent, or null. */
	static Intent arm(final Jolt jolt) {
		((SeekBar) jolt.findViewById(R.id.armDelayBar)).setProgress(0);
		// With arm delay 0, one second covers the countdown. getNextStartedService gives null when
		// the screen started no service, as with a picked file that is gone.
		jolt.findViewById(R.id.toggleButton1).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(jolt.getApplication()).getNextStartedService();
	}

	/** Gives the device an accelerometer and the media player a 300 ms length for every sound. */
	static Sensor giveDevice(final Jolt jolt) {
		// Adding the sensor to the shadow manager is what lets MotionDetection.isSupported find a
		// default accelerometer.
		final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) jolt.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// Every data source gets a 300 ms duration and no preparation delay, so a sound ends 300
		// ms after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		return accelerometer;
	}

	/** Starts JoltService from an intent, as Android does. */
	static ServiceController<JoltService> start(final Intent intent) {
		// Runs create and then startCommand with flags 0 and start id 1, the order in which
		// Android brings up a started service.
		return Robolectric.buildService(JoltService.class, intent).create().startCommand(0, 1);
	}

	static boolean shows(final View view, final String text) {
		final ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText collects each view under view whose text contains the string, so a
		// dialog's message is found wherever its layout puts it.
		view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void mainScreenOpensWithItsControls() throws Exception {
		final Jolt jolt = launch().get();
		final Window window = jolt.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		final SeekBar sensBar = jolt.findViewById(R.id.sensBar);
		// The sensitivity label repeats the bar's progress as a plain number, while the delay
		// label adds an s suffix.
		sensBar.setProgress(100);
		assertEquals(100, sensBar.getProgress());
		assertEquals("100", ((TextView) jolt.findViewById(R.id.textView1)).getText().toString());
		((SeekBar) jolt.findViewById(R.id.delayBar)).setProgress(15);
		assertEquals("15s", ((TextView) jolt.findViewById(R.id.TextView02)).getText().toString());
		assertEquals("3s", ((TextView) jolt.findViewById(R.id.TextView12)).getText().toString());
		final AudioManager audio = (AudioManager) jolt.getSystemService(Application.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				((SeekBar) jolt.findViewById(R.id.volume)).getMax());

		final Spinner spinner = jolt.findViewById(R.id.spinner1);
		final Set<String> listed = new HashSet<String>();
		// The two sets are compared whole, so each offered sound must be a raw resource name and
		// each raw resource must be offered.
		for (int i = 0; i < spinner.getCount(); i++) {
			listed.add((String) spinner.getItemAtPosition(i));
		}
		final Set<String> sounds = new HashSet<String>();
		for (final Field f : R.raw.class.getFields()) {
			sounds.add(f.getName());
		}
		assertEquals(sounds, listed);
	}

	@Test
	public void settingsComeBackWhenTheScreenOpensAgain() throws Exception {
		final ActivityController<? extends Jolt> first = launch();
		Jolt jolt = first.get();
		((CheckBox) jolt.findViewById(R.id.checkBox1)).setChecked(false);
		((CheckBox) jolt.findViewById(R.id.checkBox2)).setChecked(false);
		((CheckBox) jolt.findViewById(R.id.chkAutoClose)).setChecked(true);
		((SeekBar) jolt.findViewById(R.id.sensBar)).setProgress(80);
		((SeekBar) jolt.findViewById(R.id.delayBar)).setProgress(7);
		((SeekBar) jolt.findViewById(R.id.armDelayBar)).setProgress(5);
		((Spinner) jolt.findViewById(R.id.spinner1)).setSelection(4);
		jolt.findViewById(R.id.toggleButton2).performClick();
		final File file = pickFile(jolt, "kept.wav");
		// Walks the first screen through its full shutdown before a new launch reads every setting
		// back.
		first.pause().stop().destroy();

		jolt = launch().get();
		assertFalse(((CheckBox) jolt.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) jolt.findViewById(R.id.checkBox2)).isChecked());
		assertTrue(((CheckBox) jolt.findViewById(R.id.chkAutoClose)).isChecked());
		assertEquals(80, ((SeekBar) jolt.findViewById(R.id.sensBar)).getProgress());
		assertEquals(7, ((SeekBar) jolt.findViewById(R.id.delayBar)).getProgress());
		assertEquals(5, ((SeekBar) jolt.findViewById(R.id.armDelayBar)).getProgress());
		assertEquals(4, ((Spinner) jolt.findViewById(R.id.spinner1)).getSelectedItemPosition());
		assertTrue(((ToggleButton) jolt.findViewById(R.id.toggleButton2)).isChecked());
		// With storage chosen, the spinner is hidden and the file row shown, and both the picked
		// file's name and its full path come back.
		assertEquals(View.GONE, jolt.findViewById(R.id.spinner1).getVisibility());
		assertEquals(View.VISIBLE, jolt.findViewById(R.id.linearLayout6).getVisibility());
		assertEquals("kept.wav", ((EditText) jolt.findViewById(R.id.EditText1)).getText().toString());
		assertEquals(file.getPath(), jolt.FilePath);
	}

	@Test
	public void armingStartsTheServiceWithTheScreensValuesAfterTheArmDelay() throws Exception {
		final Jolt jolt = launch().get();
		giveDevice(jolt);
		final Spinner spinner = jolt.findViewById(R.id.spinner1);
		spinner.setSelection(2);
		((SeekBar) jolt.findViewById(R.id.sensBar)).setProgress(30);
		((SeekBar) jolt.findViewById(R.id.delayBar)).setProgress(4);
		((SeekBar) jolt.findViewById(R.id.volume)).setProgress(5);
		((CheckBox) jolt.findViewById(R.id.checkBox1)).setChecked(false);
		((CheckBox) jolt.findViewById(R.id.chkAutoClose)).setChecked(true);
		((SeekBar) jolt.findViewById(R.id.armDelayBar)).setProgress(3);
		final ToggleButton startToggle = jolt.findViewById(R.id.toggleButton1);

		// With arm delay 3, the click shows a countdown toast. After 2 s no service has started,
		// and the intent is sent only after the third second.
		startToggle.performClick();
		assertEquals("Arming in 3s !", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Activating in "));
		assertNull(shadowOf(app).getNextStartedService());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		final Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(JoltService.class.getName(), sent.getComponent().getClassName());
		// The sensitivity extra runs opposite to the bar: progress 30 gives 70, or 100 - 30. Delay
		// and volume pass through as set, and checkBox1 off yields pauseOnCall false.
		assertEquals(70, sent.getIntExtra("sensitivity", -1));
		assertEquals(4, sent.getIntExtra("delay", -1));
		assertEquals(spinner.getSelectedItem(), sent.getStringExtra("sound"));
		assertEquals(5, sent.getIntExtra("volumeVal", -1));
		assertFalse(sent.getBooleanExtra("pauseOnCall", true));
		assertTrue(sent.getBooleanExtra("vibrate", false));
		// With a built-in sound, the storage flag is false and the file extra is an empty string
		// rather than absent.
		assertFalse(sent.getBooleanExtra("SD", true));
		assertEquals("", sent.getStringExtra("SDFile"));

		// Once the service runs, the toggle stays on and the controls stay locked, and
		// chkAutoClose makes the screen finish itself.
		start(sent);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(startToggle.isChecked());
		assertFalse(jolt.findViewById(R.id.sensBar).isEnabled());
		assertTrue(jolt.isFinishing());
	}

	@Test
	public void startToggleStopsTheRunningServiceAtOnce() throws Exception {
		final Jolt jolt = launch().get();
		giveDevice(jolt);
		final ServiceController<JoltService> service = start(arm(jolt));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		final ToggleButton startToggle = jolt.findViewById(R.id.toggleButton1);
		assertTrue(startToggle.isChecked());

		// The click stops the service at once and leaves the toggle usable. The toggle turns off
		// and the controls unlock only after the service is actually destroyed.
		startToggle.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(JoltService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(startToggle.isEnabled());
		service.destroy();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(startToggle.isChecked());
		assertTrue(jolt.findViewById(R.id.sensBar).isEnabled());
	}

	@Test
	public void soundFromStorageIsPickedAndAGoneFileStartsNothing() throws Exception {
		final Jolt jolt = launch().get();
		final ToggleButton storage = jolt.findViewById(R.id.toggleButton2);
		// Three clicks end with storage chosen, after checking that each click flips which of the
		// spinner and the file row is shown.
		storage.performClick();
		assertEquals(View.GONE, jolt.findViewById(R.id.spinner1).getVisibility());
		assertEquals(View.VISIBLE, jolt.findViewById(R.id.linearLayout6).getVisibility());
		storage.performClick();
		assertEquals(View.VISIBLE, jolt.findViewById(R.id.spinner1).getVisibility());
		assertEquals(View.GONE, jolt.findViewById(R.id.linearLayout6).getVisibility());
		storage.performClick();

		// The file is picked but never created, so arming fails: no service intent, a toast naming
		// the path, the controls unlocked and the toggle off.
		final File file = pickFile(jolt, "gone.wav");
		final Intent chooser = shadowOf(jolt).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Select Sound", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals(Intent.ACTION_GET_CONTENT,
				chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
		assertEquals("gone.wav", ((EditText) jolt.findViewById(R.id.EditText1)).getText().toString());

		assertNull(arm(jolt));
		assertTrue(ShadowToast.showedToast(file.getPath() + " File no longer exists!"));
		assertTrue(jolt.findViewById(R.id.sensBar).isEnabled());
		assertFalse(((ToggleButton) jolt.findViewById(R.id.toggleButton1)).isChecked());

		// A picker that answers with a content URI, which names no file.
		final Uri content = Uri.parse("content://media/external/audio/media/7");
		// A content URI names no file, so the three registered bytes must be copied into a file
		// whose path goes out as SDFile; its length of 3 shows the copy.
		shadowOf(jolt.getContentResolver()).registerInputStream(content,
				new ByteArrayInputStream(new byte[] {1, 2, 3}));
		pick(jolt, content);
		final File picked = new File(arm(jolt).getStringExtra("SDFile"));
		assertEquals(3, picked.length());
	}

	@Test
	public void adBannerStandsInItsLayout() throws Exception {
		final LinearLayout ad = launch().get().findViewById(R.id.linearLayoutAd);
		// The ad holder's first child must be the com.google.ads AdView banner.
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void menuItemsShowHelpShareAboutAndDonate() throws Exception {
		final Jolt jolt = launch().get();
		// Help and about open dialogs read back from ShadowAlertDialog; share and donate start
		// activities read from the application's queue.
		shadowOf(jolt).clickMenuItem(R.id.help);
		final AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(jolt.getString(R.string.help_title), shadowOf(help).getTitle().toString());
		assertTrue(shows(shadowOf(help).getView(), jolt.getString(R.string.help_message)));

		shadowOf(jolt).clickMenuItem(R.id.share);
		final Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(jolt.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(jolt.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(jolt).clickMenuItem(R.id.about);
		assertEquals(jolt.getString(R.string.about),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(jolt).clickMenuItem(R.id.donate);
		final Intent donate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertEquals("https", donate.getData().getScheme());
	}

	@Test
	public void whatsNewShowsOnlyOnTheFirstLaunchOfAVersion() throws Exception {
		// launch alone is enough here, since the dialog is shown while the activity is being set
		// up.
		launch();
		final AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(whatsNew);
		assertEquals("What's New", shadowOf(whatsNew).getTitle().toString());
		assertTrue(shows(shadowOf(whatsNew).getView(), app.getString(R.string.whatsnew_message)));
		assertEquals("Not Now", whatsNew.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// After Not Now, a second launch must show no new dialog, so the latest dialog is still
		// the same object.
		whatsNew.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		launch();
		assertSame(whatsNew, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void everyResourceHasTheIdOfRJava() throws Exception {
		// getIdentifier gives 0 for a name with no resource of that type, and such fields are
		// skipped. Requiring more than 50 resolved ids keeps a lookup that finds nothing from
		// passing.
		int resolved = 0;
		for (final Class<?> type : R.class.getClasses()) {
			for (final Field f : type.getFields()) {
				final int id = app.getResources().getIdentifier(f.getName(), type.getSimpleName(),
						app.getPackageName());
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					resolved++;
				}
			}
		}
		assertTrue(resolved > 50);
	}
}
