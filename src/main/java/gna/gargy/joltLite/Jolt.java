/*
 * Main screen that gathers the alarm settings, arms or disarms JoltService, and keeps the settings
 * between visits. onCreate binds the controls and registers their listeners, then restores saved
 * values from the activity's private preferences; onPause writes the same keys back. Arming runs a
 * countdown and posts startService through the Handler after the arm delay, and the same Runnable
 * stops the service when it is already running. Running state is read from JoltService.isRunning
 * and pushed back by a broadcast, and enableDisableUI locks the settings while the service runs.
 * The sound is either a bundled raw resource from the spinner or a file picked through the system
 * chooser.
 */
package gna.gargy.joltLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Jolt extends Activity {

	/**
	 * sensBar ranges 0..100 (set in onCreate); its progress is inverted before it is sent to the
	 * service as the sensitivity extra.
	 */
	SeekBar sensBar;
	SeekBar volControl;
	/**
	 * delayBar ranges 0..15, is shown with an "s" suffix, and is sent to the service unchanged as
	 * "delay".
	 */
	SeekBar delayBar;

	/**
	 * Seconds (0..15) to wait before startService runs; the arm click multiplies this by 1000 to
	 * get milliseconds.
	 */
	SeekBar armDelayBar;

	/**
	 * These three mirror their checkboxes through change listeners; they are copied into the
	 * service Intent or read when the countdown ends.
	 */
	boolean pauseOnCall;
	boolean vibrate;
	boolean autoClose;

	private CheckBox autoCloseCheck;
	private CheckBox pauseOnCallCheck;
	private CheckBox vibrateCheck;
	/**
	 * Holds the picked-file row; it and the spinner are shown alternately, depending on
	 * toggleButton2.
	 */
	private LinearLayout layout6;
	private TextView tvSens;

	/**
	 * Arms or disarms the service; enableDisableUI sets its checked state to match the service
	 * rather than the click.
	 */
	ToggleButton toggleButton1;

	/**
	 * Checked means a picked file is used instead of a bundled sound; its state is sent as the
	 * "SD" extra.
	 */
	ToggleButton toggleButton2;
	Spinner spinner;
	EditText editText1;
	ImageButton imageButton1;

	/**
	 * FileName is only displayed in editText1, while FilePath is what fileExists checks and the
	 * service receives as "SDFile"; both are restored from preferences with "" as the default.
	 */
	String FileName;
	String FilePath;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on that
	 * thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Toggles the service: it starts it with the current settings when JoltService.isRunning is
	 * false and stops it otherwise. It is posted after the arm delay to arm and posted at once to
	 * disarm.
	 */
	private Runnable startService = new Runnable() {

		@Override
		public void run() {
			final Intent i = new Intent(CONTEXT, JoltService.class);
			if (!JoltService.isRunning) {
				// If file mode is on but the file is gone, nothing is started and the UI is
				// re-synced to the unchanged running state.
				if (toggleButton2.isChecked()
						&& !JoltFileManager.fileExists(FilePath)) {
					Toast.makeText(CONTEXT,
							FilePath + " File no longer exists!",
							Toast.LENGTH_SHORT).show();
					enableDisableUI(JoltService.isRunning);
				} else {
					// The service expects the inverse of the bar value
					i.putExtra("sensitivity",
							Math.abs(sensBar.getProgress() - 100));
					// Progress never exceeds 100, so the sensitivity above works out to 100 minus
					// progress; a bar at 80 sends 20 and a bar at 0 sends 100.
					i.putExtra("delay", delayBar.getProgress());
					i.putExtra("pauseOnCall", pauseOnCall);
					i.putExtra("vibrate", vibrate);
					// The selected entry is the name of an R.raw field, sent as text.
					i.putExtra("sound", spinner.getSelectedItem().toString());
					i.putExtra("SD", toggleButton2.isChecked());
					i.putExtra("SDFile", FilePath);
					// A music-stream level on the device's own scale, from 0 to
					// getStreamMaxVolume.
					i.putExtra("volumeVal", volControl.getProgress());

					startService(i);
				}
			} else {
				// A plain component Intent is enough to stop the service; no extras are needed.
				stopService(i);
			}
		}
	};
	/**
	 * Receives JoltService.BROADCAST_ACTION only while the activity is resumed; if the "status"
	 * extra is missing, the service counts as not running.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final Boolean toggleStatus = intent.getBooleanExtra("status", false);
			enableDisableUI(toggleStatus);
		}

	};
	/**
	 * Static application context used by the toasts and returned by getContext; it is assigned
	 * near the end of onCreate.
	 */
	private static Context CONTEXT;

	/**
	 * Request code that onActivityResult matches to the file chooser.
	 */
	private static final int PICKFILE_RESULT_CODE = 1;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		tvSens = (TextView) findViewById(R.id.TvSens);

		// Hardware volume keys then adjust the music stream, the same stream volControl reads.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final TextView textView1 = (TextView) findViewById(R.id.textView1);
		final TextView textView2 = (TextView) findViewById(R.id.TextView02);
		final TextView textView12 = (TextView) findViewById(R.id.TextView12);
		sensBar = (SeekBar) findViewById(R.id.sensBar);
		sensBar.setMax(100);
		sensBar.setEnabled(!JoltService.isRunning);
		// The label listener also fires when the saved progress is restored later in onCreate, so
		// the label shows the restored value.
		sensBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,
					final boolean fromUser) {
				textView1.setText(String.valueOf(progress));
			}
		});

		delayBar = (SeekBar) findViewById(R.id.delayBar);
		delayBar.setMax(15);
		delayBar.setEnabled(!JoltService.isRunning);

		delayBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,
					final boolean fromUser) {
				textView2.setText(String.valueOf(progress) + "s");
			}
		});
		armDelayBar = (SeekBar) findViewById(R.id.armDelayBar);
		armDelayBar.setMax(15);
		armDelayBar.setEnabled(!JoltService.isRunning);

		armDelayBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress,
					final boolean fromUser) {
				textView12.setText(String.valueOf(progress) + "s");
			}
		});

		// A banner ad is added into linearLayoutAd and loaded with a default request.
		final AdView adView = new AdView(this, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");
		final LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAd);
		layout.addView(adView);
		final AdRequest request = new AdRequest();
		adView.loadAd(request);

		layout6 = (LinearLayout) findViewById(R.id.linearLayout6);
		toggleButton2 = (ToggleButton) findViewById(R.id.toggleButton2);
		// Only this click path swaps the views; on a restart, visibility comes from the saved
		// spinnerVisible and layout6Visible values.
		toggleButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (toggleButton2.isChecked()) {
					spinner.setVisibility(View.GONE);
					layout6.setVisibility(View.VISIBLE);
					editText1.setText(FileName);
				} else {

					spinner.setVisibility(View.VISIBLE);
					layout6.setVisibility(View.GONE);
				}
			}
		});
		editText1 = (EditText) findViewById(R.id.EditText1);
		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		imageButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intentOpenFile = new Intent(
						Intent.ACTION_GET_CONTENT);
				intentOpenFile.setType("file/*");

				try {
					startActivityForResult(Intent.createChooser(intentOpenFile,
							"Select Sound"), PICKFILE_RESULT_CODE);
				} catch (final ActivityNotFoundException ex) {
					Toast.makeText(CONTEXT, "No file manager installed!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		toggleButton1 = (ToggleButton) findViewById(R.id.toggleButton1);
		toggleButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!JoltService.isRunning) {
					// Stays disabled until the countdown's onFinish, so a second tap cannot post
					// another start.
					toggleButton1.setEnabled(false);
					// An arm delay of 3 gives 3000 ms before startService runs.
					final int myDuration = armDelayBar.getProgress() * 1000;
					final Toast myToast = Toast.makeText(CONTEXT,
							"Arming in " + textView12.getText() + " !",
							Toast.LENGTH_SHORT);
					myToast.show();

					handler.postDelayed(startService, myDuration);
					// The timer runs one second longer than the post delay (a 3000 ms delay gives
					// a 4000 ms timer with 1000 ms ticks), so onFinish checks isRunning after
					// startService has been posted.
					final CountDownTimer myCountDown = new CountDownTimer(
							myDuration + 1000, 1000) {

						@Override
						public void onFinish() {
							myToast.cancel();
							// If the service did not start, the only effect is that the button is
							// re-enabled.
							if (JoltService.isRunning) {
								if (autoClose) {
									myToast.setText("Activated! Jolt service is running in the background.");
									myToast.show();
									// Closes only the activity; the started service is separate
									// from it.
									setResult(RESULT_OK);
									finish();
								} else {
									myToast.setText("Activated! You can close Jolt activity.");
									myToast.show();
								}
							}
							toggleButton1.setEnabled(true);
						}

						@Override
						public void onTick(final long millisUntilFinished) {
							// Each tick cancels before showing again, so the new countdown text
							// replaces the old toast instead of queuing behind it.
							myToast.cancel();
							myToast.setText("Activating in "
									+ millisUntilFinished / 1000 + " !");
							myToast.show();
						}
					};
					myCountDown.start();

					// The click already flipped the toggle, so it is reset to the real state; the
					// service broadcast updates it later.
					toggleButton1.setChecked(JoltService.isRunning);
				} else {
					// Already running, so startService takes its stopService branch immediately.
					handler.post(startService);
				}
			}
		});

		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		final int streamType = AudioManager.STREAM_MUSIC;
		final int maxVolume = audioManager.getStreamMaxVolume(streamType);
		final int curVolume = audioManager.getStreamVolume(streamType);
		volControl = (SeekBar) findViewById(R.id.volume);
		// The bar uses the stream's own scale and starts at the current volume; its listener is
		// empty, so moving it changes no volume here, only the value sent as volumeVal.
		volControl.setMax(maxVolume);
		volControl.setProgress(curVolume);
		volControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(final SeekBar seekBar,
					final int progress, final boolean fromUser) {
			}
		});

		pauseOnCallCheck = (CheckBox) findViewById(R.id.checkBox1);
		pauseOnCallCheck.setEnabled(!JoltService.isRunning);
		pauseOnCallCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(final CompoundButton buttonView,
							final boolean isChecked) {
						pauseOnCall = isChecked;
					}
				});

		// Change listeners fire only when the state changes, so each field is seeded from the
		// layout's initial state; the preference restore below then fires the listener if the
		// saved value differs.
		pauseOnCall = pauseOnCallCheck.isChecked();

		vibrateCheck = (CheckBox) findViewById(R.id.checkBox2);
		vibrateCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					final boolean isChecked) {
				vibrate = isChecked;
			}
		});
		vibrate = vibrateCheck.isChecked();

		autoCloseCheck = (CheckBox) findViewById(R.id.chkAutoClose);

		autoCloseCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(final CompoundButton buttonView,
							final boolean isChecked) {
						autoClose = isChecked;

					}
				});
		autoClose = autoCloseCheck.isChecked();

		// List the bundled raw sounds by resource name
		final ArrayList<String> list = new ArrayList<String>();
		// Each public field of R.raw becomes a spinner entry, and the saved soundPosition is an
		// index into this list.
		final Field[] fields = R.raw.class.getFields();

		for (final Field f : fields) {
			try {
				list.add(f.getName());
			} catch (final IllegalArgumentException e) {

			}

		}

		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setEnabled(!JoltService.isRunning);

		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, list);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		// Locks or unlocks the controls from the service state before the saved values are
		// applied.
		enableDisableUI(JoltService.isRunning);

		// Restoring after the listeners are registered keeps the mirrored fields and labels in
		// step. The defaults are vibrate on, autoClose off, pauseOnCall on, sensitivity 50, delay
		// 0, arm delay 3 and the first sound.
		vibrateCheck.setChecked(prefs.getBoolean("vibrate", true));

		autoCloseCheck.setChecked(prefs.getBoolean("autoClose", false));

		pauseOnCallCheck.setChecked(prefs.getBoolean("pauseOnCall", true));

		sensBar.setProgress(prefs.getInt("sensBarValue", 50));

		delayBar.setProgress(prefs.getInt("dalayBarValue", 0));

		armDelayBar.setProgress(prefs.getInt("armDelayBarValue", 3));

		spinner.setSelection(prefs.getInt("soundPosition", 0));

		toggleButton2.setChecked(prefs.getBoolean("SDbuttonChecked", false));

		// The stored ints are View visibility constants and are applied as they are.
		spinner.setVisibility(prefs.getInt("spinnerVisible", View.VISIBLE));

		layout6.setVisibility(prefs.getInt("layout6Visible", View.GONE));

		FilePath = prefs.getString("filePath", "");
		FileName = prefs.getString("fileName", "");
		editText1.setText(FileName);

		// Assigned before the changelog check, whose failure toast reads it.
		Jolt.CONTEXT = getApplicationContext();
		try {
			final int currentVersionCode = this.getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionCode;
			final int versionCodeKey = prefs.getInt(
					"KEY_CHANGELOG_VERSION_VIEWED", 0);
			// The viewed version is stored before the dialog is shown, so What's New appears once
			// per version code; a fresh install reads 0 and sees it.
			if (versionCodeKey < currentVersionCode) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("KEY_CHANGELOG_VERSION_VIEWED",
						currentVersionCode);
				editor.commit();
				showWhatnewDialog();
			}
		} catch (final PackageManager.NameNotFoundException e) {
			Toast.makeText(CONTEXT,
					"Unable to get version code. Will not show changelog",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the whatsnew layout with Share, Donate and Not Now buttons; each button closes the
	 * dialog after its action.
	 */
	private void showWhatnewDialog() {
		// get whatsnew.xml view
		final LayoutInflater inflater = getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.whatsnew,
				(ViewGroup) findViewById(R.id.whatsnewFooter));
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("What's New")
				.setView(dialoglayout)
				.setIcon(R.drawable.icon)
				.setPositiveButton("Share",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								shareApp();
								dialog.cancel();
							}
						})
				.setNeutralButton("Donate",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								donateIntent();
								dialog.cancel();
							}
						})

				.setNegativeButton("Not Now",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								dialog.cancel();
							}
						}).show();
	}

	/**
	 * status true means the service is running. Every settings control, including volume, is
	 * disabled and the picker is dimmed; toggleButton1 stays enabled, and only its checked state
	 * follows status.
	 */
	private void enableDisableUI(final boolean status) {
		toggleButton1.setChecked(status);
		toggleButton2.setEnabled(!status);
		imageButton1.setEnabled(!status);
		editText1.setEnabled(!status);
		sensBar.setEnabled(!status);
		delayBar.setEnabled(!status);
		armDelayBar.setEnabled(!status);
		spinner.setEnabled(!status);
		pauseOnCallCheck.setEnabled(!status);
		vibrateCheck.setEnabled(!status);
		autoCloseCheck.setEnabled(!status);
		if (status) {
			// An alpha of 100 out of 255 dims the disabled picker.
			imageButton1.setAlpha(100);
		} else {
			imageButton1.setAlpha(255);
		}
		volControl.setEnabled(!status);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the two calls stay paired. Broadcasts
		// sent while paused are missed, which is why the UI is re-synced from isRunning next.
		registerReceiver(broadcastReceiver, new IntentFilter(
				JoltService.BROADCAST_ACTION));
		enableDisableUI(JoltService.isRunning);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns true for every item, including unknown ids.
		switch (item.getItemId()) {
		case R.id.help:
			showHelpDialog();
			break;
		case R.id.share:
			shareApp();
			break;
		case R.id.about:
			showAboutDialog();
			break;
		case R.id.donate:
			donateIntent();
			break;
		default:
			break;
		}
		return true;
	}

	private void showAboutDialog() {
		final AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
		aboutDialog.setTitle("About Jolt");
		aboutDialog.setIcon(R.drawable.icon);
		aboutDialog.setMessage(R.string.about);
		aboutDialog.setPositiveButton("ok", null);
		aboutDialog.show();
	}

	/**
	 * Sends a plain-text ACTION_SEND with the subject and body from string resources, without a
	 * chooser.
	 */
	private void shareApp() {
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
				R.string.share_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
				R.string.share_body));

		startActivity(shareIntent);

	}

	/**
	 * Opens the donation page with ACTION_VIEW.
	 */
	private void donateIntent() {
		final Intent i = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=GB&item_name=Jolt%3a%20Prank%20%26%20Alarm&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));
		startActivity(i);
	}

	/**
	 * Shows the help layout in a dialog with a single dismiss button.
	 */
	private void showHelpDialog() {

		// get help.xml view
		final LayoutInflater inflater = getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.help,
				(ViewGroup) findViewById(R.id.helpRoot));
		new AlertDialog.Builder(this).setTitle(R.string.help_title)
				.setIcon(R.drawable.icon).setView(dialoglayout)
				.setPositiveButton(R.string.help_ok, null).show();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(broadcastReceiver);
		// Saves each setting under the same keys onCreate reads, including "dalayBarValue"; commit
		// writes synchronously.
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("vibrate", vibrateCheck.isChecked());
		editor.putBoolean("autoClose", autoCloseCheck.isChecked());
		editor.putBoolean("pauseOnCall", pauseOnCallCheck.isChecked());
		editor.putInt("sensBarValue", sensBar.getProgress());
		editor.putInt("dalayBarValue", delayBar.getProgress());
		editor.putInt("armDelayBarValue", armDelayBar.getProgress());
		editor.putInt("soundPosition", spinner.getSelectedItemPosition());
		editor.putBoolean("SDbuttonChecked", toggleButton2.isChecked());
		editor.putInt("spinnerVisible", spinner.getVisibility());
		editor.putInt("layout6Visible", layout6.getVisibility());
		editor.putString("filePath", FilePath);
		editor.putString("fileName", FileName);
		editor.commit();
	}

	/**
	 * Returns the application context, set by onCreate, or null before any onCreate has run.
	 */
	public static Context getContext() {
		return Jolt.CONTEXT;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only PICKFILE_RESULT_CODE with RESULT_OK is handled; a cancelled pick keeps the previous
		// file.
		switch (requestCode) {
		case PICKFILE_RESULT_CODE:
			if (resultCode == RESULT_OK) {

				// The path and last segment are taken from the URI; for a file URI this path is
				// used as it is.
				FilePath = data.getData().getPath();
				FileName = data.getData().getLastPathSegment();
				// A content URI names no file, so its sound is copied to a file of the app's own.
				if ("content".equals(data.getData().getScheme())) {
					// Every content pick overwrites the same file in the app's private files
					// directory.
					final File copy = new File(getFilesDir(), "picked_sound");
					try {
						final InputStream in = getContentResolver().openInputStream(data.getData());
						final FileOutputStream out = new FileOutputStream(copy);
						final byte[] buffer = new byte[8192];
						// read returns -1 at end of stream, which ends the loop.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						in.close();
						out.close();
						// FilePath switches to the copy only after the whole copy succeeds; on an
						// IOException it keeps the URI's path.
						FilePath = copy.getPath();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}

				// The displayed name comes from the URI, not from the copy.
				editText1.setText(FileName);

			}
			break;

		}
	}
}
