/*
 * Arms an alarm that sounds when the device is moved. onStart reads the settings from the start
 * intent, takes a partial wake lock, starts MotionDetection with this service as listener and
 * prepares a MediaPlayer from a raw resource or a file path. Each onMove posts the deviceMoved
 * runnable on the shared handler after the configured delay; that runnable plays the sound and can
 * vibrate for its length. The call-state listener cancels pending or playing alarms while a call
 * is active. A status broadcast goes out a second after start and after destroy, and onDestroy
 * undoes the registrations.
 */
package gna.gargy.joltLite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.IOException;

public class JoltService
	extends Service
	implements MotionListener
{
	/**
	 * Set in onCreate and used as the context for every toast and for MediaPlayer.create.
	 */
	private static Context SERVICE_CONTEXT;

	/**
	 * Static so other classes can read it; it is true from onStart until onDestroy and is sent as
	 * the "status" extra.
	 */
	public static boolean isRunning = false;
	public final static String BROADCAST_ACTION = "gna.gargy.joltLite";
	private Vibrator vibrator;
	private TelephonyManager tm;
	private int globalSensitivity;
	private boolean globalPauseOnCall;
	private boolean globalVibrate;
	private String globalSound;
	private int globalVolume;
	private boolean playFromSD;
	private String SDFilePath;
	private int  globalDelay;
	private final Handler handler = new Handler();
	Intent intent;
	MediaPlayer mp = null;
	AudioManager audioManager;
	/**
	 * Keeps at most one deviceMoved pending; it is cleared when that runnable runs or when a call
	 * cancels it.
	 */
	boolean isScheduled = false;
	PowerManager.WakeLock wl;
	/**
	 * Always holds the result of getPhoneState, so it stays idle when pause-on-call is off.
	 */
	int callState;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	private final PhoneStateListener	phoneStateListener	= new PhoneStateListener()
															{
																@Override
																public
																	void
																	onCallStateChanged(int state, String incomingNumber)
																{
																	callState = getPhoneState(state);
																	// Ringing or off-hook stops vibration, pauses the
																	// sound and drops any scheduled playback.
																	if (callState != TelephonyManager.CALL_STATE_IDLE)
																	{
																		vibrator.cancel();
																		if (mp != null)
																		{
																			if (mp.isPlaying())
																			{
																				mp.pause();
																			}
																			if (isScheduled)
																			{
																				handler.removeCallbacks(deviceMoved);
																				isScheduled = false;
																			}
																		}
																	}
																	super.onCallStateChanged(state, incomingNumber);
																}
															};

	@Override
	public void onCreate()
	{
		intent = new Intent(BROADCAST_ACTION);
		SERVICE_CONTEXT = this;
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(mReceiver, intentFilter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onDestroy()
	{
		this.unregisterReceiver(this.mReceiver);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE removes the call listener that onStart registered.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		vibrator.cancel();
		handler.removeCallbacks(sendUpdatesToUI);
		handler.removeCallbacks(deviceMoved);
		isRunning = false;
		// Posted after isRunning is cleared, so the broadcast a second later reports false.
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
		if (wl != null)
		{
			wl.release();
		}
		if (MotionDetection.isListening())
		{
			MotionDetection.stopListening();
		}
		if (mp != null)
		{
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		// A sticky restart after the process was killed delivers no intent, so no settings.
		if (intent == null)
		{
			stopSelf();
			return;
		}
		isRunning = true;
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000);
		globalPauseOnCall = intent.getBooleanExtra("pauseOnCall", true);
		globalSensitivity = intent.getIntExtra("sensitivity", 50);
		playFromSD = intent.getBooleanExtra("SD", false);
		SDFilePath = intent.getStringExtra("SDFile");
		// Seconds: the default of 5 becomes a 5000 ms wait in onMove.
		globalDelay = intent.getIntExtra("delay", 5);
		globalSound = intent.getStringExtra("sound");
		globalVibrate = intent.getBooleanExtra("vibrate", true);
		// Falls back to the music stream's maximum volume.
		globalVolume = intent.getIntExtra("volumeVal", audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Reads the current state now, so a start during a call does not schedule playback until
		// the call ends.
		callState = getPhoneState(tm.getCallState());
		if (MotionDetection.isSupported())
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock
					(PowerManager.PARTIAL_WAKE_LOCK, "JoltService");
			wl.acquire();

			MotionDetection.configure(globalSensitivity, 1000);
			MotionDetection.startListening(this);
			if (playFromSD)
			{
				mp = new MediaPlayer();
				if (!JoltFileManager.fileExists(SDFilePath))
				{
					Toast.makeText(SERVICE_CONTEXT, "File no longer exists  (" + SDFilePath + ")", Toast.LENGTH_LONG).show();
					stopSelf();
					return;
				}
				try
				{
					mp.setDataSource(SDFilePath);
					mp.prepare();
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					Toast.makeText(SERVICE_CONTEXT, "File has the wrong format (" + SDFilePath + ")", Toast.LENGTH_LONG).show();
					stopSelf();
					return;
				}
			} else
			{
				// Looks up a raw resource by the sound's name, e.g. "siren" resolves to
				// R.raw.siren.
				int soundid = getResources().getIdentifier(globalSound, "raw", getPackageName());
				mp = MediaPlayer.create(SERVICE_CONTEXT, soundid);
			}
			if (mp != null)
			{
			} else
			{
				// MediaPlayer.create returns null when creation fails, which lands here.
				Toast.makeText(SERVICE_CONTEXT, "OnStart: MediaPlayer initialization error! Please inform developer.",
						Toast.LENGTH_LONG).show();
				stopSelf();
			}

		} else
		{
			Toast.makeText(SERVICE_CONTEXT, "No accelerometer detected!", Toast.LENGTH_LONG).show();
			stopSelf();
		}
	}

	public void onAccelerationChanged(float force)
	{
	}

	@Override
	public void onMove(float acc)
	{
		// Forces the music stream to the chosen volume on every movement.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, globalVolume, 0);
		// The file is checked again on each move because it can be removed after the service
		// started.
		if ((mp != null) && (!playFromSD || JoltFileManager.fileExists(SDFilePath)))
		{
			// Movement while a playback is pending, playing or during a call is ignored.
			if (!isScheduled)
			{
				if (!mp.isPlaying())
				{
					if (callState == TelephonyManager.CALL_STATE_IDLE)
					{
						isScheduled = true;
						// With a delay of 5, the sound starts 5000 ms after the first movement.
						handler.postDelayed(deviceMoved, globalDelay*1000);
					}
				}
			}
		} else
		{
			Toast.makeText(SERVICE_CONTEXT, "OnMove: MediaPlayer error! Please inform developer.", Toast.LENGTH_LONG).show();
			stopSelf();
		}

	}

	private Runnable	sendUpdatesToUI		= new Runnable()
											{
												public void run()
												{
													intent.putExtra("status", isRunning);
													sendBroadcast(intent);
												}
											};
	private Runnable	deviceMoved			= new Runnable()
											{
												public void run()
												{
													// Duration is in milliseconds, so the vibration
													// lasts as long as the sound.
													int duration = mp.getDuration();
													mp.start();
													if (globalVibrate)
													{
														vibrator.vibrate(duration);
													}
													isScheduled = false;
												}
											};

	public int getPhoneState(int state)
	{
		// Idle is returned whenever pause-on-call is off and for any state not listed, so calls
		// then never block playback.
		int cState = TelephonyManager.CALL_STATE_IDLE;
		if (globalPauseOnCall)
		{
			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE:
				cState = TelephonyManager.CALL_STATE_IDLE;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				cState = TelephonyManager.CALL_STATE_RINGING;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				cState = TelephonyManager.CALL_STATE_OFFHOOK;
				break;
			}
		}
		return cState;
	}

	public BroadcastReceiver mReceiver = new BroadcastReceiver()
										{
											@Override
											public void onReceive(Context context, Intent intent)
											{
												// Only when motion detection is already listening,
												// it is stopped and started again with the same
												// settings after the screen turns off.
												if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
														&& MotionDetection.isListening())
												{
													MotionDetection.stopListening();
													MotionDetection.configure(globalSensitivity, 1000);
													MotionDetection.startListening(JoltService.this);
												}
											}
										};
}
