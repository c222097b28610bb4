/*
 * Hosts the game. onCreate sizes a GameView to the display in the chosen orientation, passes its
 * bitmap and a NativeBridge to NativeBridge.G, adds the keypad overlay, and starts banner,
 * interstitial and StartApp ads two seconds later. Lifecycle and focus changes call NativeBridge.M
 * with 5, 6 or 7. Touches either press keypad keys or go to NativeBridge.M as down, move and up
 * with coordinates. Static fields such as instance, gameView, keypad, audioPlayer, the
 * accelerometer values and messageHandler are shared with NativeCallbacks, which posts codes 1 to
 * 6 so that banner and keypad changes go through messageHandler.
 */
package com.android.org.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.turnerashleighlk.mountainmotoracing.R;
import com.umeng.common.u;

import java.util.Random;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.AdSizes;
import unnamed.AudioPlayer;
import unnamed.ConfigHelper;
import unnamed.ConfigListener;
import unnamed.InterstitialAd;

public class MainActivity extends Activity {

	public static MainActivity instance = null;
	public static NativeCallbacks nativeCallbacks = null;
	public static GameView gameView = null;
	public static KeypadOverlay keypad = null;
	public static AudioPlayer audioPlayer = null;

	/**
	 * Message codes: 1 hides the banner, 2 shows it, 3 does nothing, 4 calls openMoreActivity, 5
	 * removes the keypad keys, and 6 lays them out. Unknown codes are ignored.
	 */
	public static Handler messageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (adBanner != null) adBanner.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				if (adBanner != null) adBanner.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {
			} else if (msg.what == 4) {
				if (instance != null) openMoreActivity();
			}else if (msg.what == 5) {
				if (keypad != null) {
					if (keypad.initialized) {
						// Clearing initialized first stops onTouchEvent from hit-testing the keys
						// being removed, and lets a later message 6 add them again.
						keypad.initialized = false;
						for (int i = 0; i < keypad.keyViews.size(); ++i) {
							KeypadOverlay.KeyView kv = keypad.keyViews.get(i);
							keypad.overlayLayout.removeView(kv);
						}
						keypad.keyViews.clear();
					}
				}
			} else if (msg.what == 6) {
				if (keypad != null) keypad.layoutKeys();
			}
		}
	};

	public boolean landscapeMode = true;
	private SensorManager sensorManager = null;
	private Sensor accelSensor = null;
	/**
	 * Set to 1 while the game wants accelerometer data and 0 otherwise. registerSensor checks it,
	 * so onResume does not re-register the listener after pauseSensing.
	 */
	private int sensorState = 0;
	/**
	 * Holds the latest accelerometer reading, which NativeCallbacks.getValue returns as strings.
	 */
	public static float accelX = 0;
	public static float accelY = 0;
	public static float accelZ = 0;
	
	public final void resumeSensing() {
		sensorState = 1;
		registerSensor();
	}
	public final void pauseSensing() {
		sensorState = 0;
		if (sensorManager!=null && accelSensor!=null) sensorManager.unregisterListener(sensorListener);
	}

	private final SensorEventListener sensorListener = new SensorEventListener() {
    public final void onSensorChanged(SensorEvent event) {
    	accelX = event.values[0];
    	accelY = event.values[1];
    	accelZ = event.values[2];
		}
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	private void registerSensor() {
		// Does nothing while sensing is off or when the device has no accelerometer.
		if (sensorState==0 || sensorManager==null || accelSensor==null) return;
		sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	
	public FrameLayout rootLayout = null;
	public static String bannerAdId = "YOUR_ADMOB_BANNER_ID";
	public static String fullAdId = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static View adBanner = null;

	/**
	 * Replaces any current banner with a new one, centred at the top of rootLayout. The banner is
	 * made 80% opaque where setAlpha exists (API 11 and up), then loaded.
	 */
	public final void showBannerAd() {
		if (adBanner!=null) removeBanner();
		AdView adView = new AdView(this, AdSizes.BANNER, bannerAdId);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) adView.setAlpha(0.8f);
		rootLayout.addView(adView, lp);
		adView.loadAd(new AdRequest());
		adBanner = adView;
	}

	/**
	 * Takes the ADMOB_BANNER_ID and ADMOB_FULL_ID config values when they are non-empty, and
	 * returns true if either field was replaced. The new ids only affect ads created afterwards.
	 */
	public static boolean refreshAdIds() {
		boolean rc = false;
		String adId = ConfigHelper.getConfigParam(instance, "ADMOB_BANNER_ID");
		if (adId.length()!=0 && bannerAdId!=adId) {
			bannerAdId = adId;
			rc = true;
		}
		adId = ConfigHelper.getConfigParam(instance, "ADMOB_FULL_ID");
		if (adId.length()!=0 && fullAdId!=adId) {
			fullAdId = adId;
			rc = true;
		}
		return rc;
	}

	public static Runnable pendingAdTask = null;
	public static Handler adHandler = null;

	public static InterstitialAd interstitialAd = null;
	public static StartAppAd startAppAd = null;
	/**
	 * A loaded interstitial is shown at once. On failure the StartApp ad is shown if one exists,
	 * and openMoreActivity runs otherwise.
	 */
	public static AdListener adListener = new AdListener() {
		@Override
		public final void onAdLoaded(Ad ad) {
			if (ad == interstitialAd) {
				interstitialAd.show();
			}
		}
		@Override
		public final void onAdFailed() {
			if (startAppAd!=null) {
				showStartAppAd();
			}else {
				openMoreActivity();
			}
		}
	};

	/**
	 * Creates the interstitial once with fullAdId, loads it, and posts two delayed tasks on
	 * adHandler: openMoreActivity and a StartApp ad. Each call posts another pair, and instance
	 * must already be set.
	 */
	public static void scheduleAds() {
		// Gives 2, 3 or 4 minutes in seconds, since nextInt(3) returns 0 to 2. For example, 1
		// gives (1 + 2) * 60 = 180.
		int appScheduleTime = (new Random().nextInt(3) + 2) * 60;
		if (interstitialAd==null) interstitialAd = new InterstitialAd(instance, fullAdId);
		if (interstitialAd != null) {
			interstitialAd.loadAd(new AdRequest());
			interstitialAd.setAdListener(adListener);
		}

		// 70, 140 or 210 seconds. Every task goes on adHandler, so onDestroy cancels them all.
		int time = (new Random().nextInt(3) + 1) * 70;
		if (adHandler == null) adHandler = new Handler();
		pendingAdTask = new Runnable() {
			public final void run() {
				openMoreActivity();
			}
		};
		adHandler.postDelayed(pendingAdTask, time * 1000);

		adHandler.postDelayed(new Runnable() {
			public final void run() {
				showStartAppAd();
			}
		}, appScheduleTime * 1000);
	}
	
	public static void showStartAppAd()
	{
		// Shows the loaded StartApp ad, then loads the next one so that a later call has one
		// ready.
		if (startAppAd!=null) {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}
	
	/**
	 * Starts the u activity from instance, so onCreate must have run first.
	 */
	public static void openMoreActivity() {
		Intent intent = new Intent(instance, u.class);
		instance.startActivity(intent);
	}
	
	/**
	 * Calls a() on the AdView and drops the static reference. The view is not removed from
	 * rootLayout here.
	 */
	private static void removeBanner() {
		if (adBanner!=null) {
			((AdView)adBanner).a();
			adBanner = null;
		}
	}

	/**
	 * Shows the window only in the orientation that matches landscapeMode and hides it in the
	 * other. Any other orientation value changes nothing.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (landscapeMode) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setVisible(true);
			}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setVisible(false);
			}
		} else {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setVisible(true);
			}else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setVisible(false);
			}
		}
	}

	/**
	 * The order matters here. instance is set before any ad or keypad code reads it.
	 * requestWindowFeature must come before setContentView. The GameView must exist before G
	 * receives its bitmap. Sensing stays off until native code turns it on through setValue.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		ConfigHelper.updateConfig(this);
		ConfigHelper.setConfigListener(new ConfigListener() {
			public final void onDataReceived() {
				Log.i("OnlineConfigure", "onDataReceived");
				refreshAdIds();
			}
		});

		instance = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		int width = 0;
		int height = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		if (landscapeMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		//设置游戏以横屏模式运行
			// The longer side always becomes the width in landscape, so metrics of 720x1280 give
			// 1280x720 however the device is held at startup.
			width = Math.max(metrics.widthPixels, metrics.heightPixels);
			height = Math.min(metrics.widthPixels, metrics.heightPixels);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			width = Math.min(metrics.widthPixels, metrics.heightPixels);
			height = Math.max(metrics.widthPixels, metrics.heightPixels);
		}

		rootLayout = new FrameLayout(this);
		audioPlayer = new AudioPlayer();

		gameView = new GameView(this, width, height, Bitmap.Config.RGB_565);
		NativeBridge.G(Build.VERSION.SDK_INT, width, height, gameView.getBitmap(), new NativeBridge());
		rootLayout.addView(gameView);
		setContentView(rootLayout);

		keypad = new KeypadOverlay(this, rootLayout);
		// The keys are laid out right away; hidekeypad and showkeypad from native code can remove
		// them and add them back later.
		keypad.layoutKeys();
	
		StartAppAd.init(instance, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
		startAppAd = new StartAppAd(instance);
		startAppAd.loadAd();

		// Ads start 2 s after creation, once the content view is in place.
		adHandler = new Handler();
		adHandler.postDelayed(new Runnable() {
			public final void run() {
				scheduleAds();
				showBannerAd();
			}
		}, 2000);


		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorState = 0;
	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * Calls M(5, 0, 0), as onStop and focus loss do; onResume and focus gain call M(6, 0, 0).
	 */
	public void onPause() {
		super.onPause();
		ConfigHelper.onPause(this);
		NativeBridge.M(5, 0, 0);
		// Registered again by onResume while sensing is on.
		if (sensorManager!=null && accelSensor!=null) sensorManager.unregisterListener(sensorListener);
		if (startAppAd != null) startAppAd.doHome();
	}

	public void onResume() {
		super.onResume();
		ConfigHelper.onResume(this);
		NativeBridge.M(6, 0, 0);
		registerSensor();
		// Brings back a banner hidden by focus loss or by message 1.
		if (adBanner!=null) adBanner.setVisibility(View.VISIBLE);
	}

	public void onStop() {
		super.onStop();
		NativeBridge.M(5, 0, 0);
	}

	public void onDestroy() {
		// Cancels the ad start and every scheduled ad.
		if (adHandler != null) {
			adHandler.removeCallbacksAndMessages(null);
			adHandler = null;
		}
		// The banner is dropped before M(7, 0, 0) and super.onDestroy run.
		removeBanner();
		NativeBridge.M(7, 0, 0);
		super.onDestroy();
	}
	
	/**
	 * Back opens an Exit dialog and returns false, Menu schedules ads, and any other key goes to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handle = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Exit");
			builder.setMessage("Are you sure Exit?");
			builder.setIcon(R.drawable.sl_icon_pic);
			builder.setPositiveButton("More", new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
					openMoreActivity();
				}
			});
			builder.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
					// Exit picks one of three paths at random. 0 schedules ads and finishes after
					// 3 s, 1 shows a StartApp ad and finishes after 3 s, and 2 calls
					// openMoreActivity and finishes at once.
					int num = new Random().nextInt(3);
					if (num == 0) {
						scheduleAds();
						new Handler().postDelayed(new Runnable() {
							public final void run() {
								instance.finish();
							}
						}, 3000);
					} else if (num == 1) {
						showStartAppAd();
				
						new Handler().postDelayed(new Runnable() {
							public final void run() {
								instance.finish();
							}
						}, 3000);
					} else {
						openMoreActivity();
						instance.finish();
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			builder.show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			scheduleAds();
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	/**
	 * Keypad keys are tested first, and a touch that presses or releases a key goes to the default
	 * handler and never reaches native code. Otherwise, only single-pointer DOWN, MOVE and UP go
	 * to native code, with the first pointer's coordinates.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle = false;
		// 根据设备触摸信息 更新键盘输入信息
		if (keypad != null && keypad.initialized) {
			// Gets the pointer index of a pointer action. For example, action 0x0105 (the second
			// pointer going down) gives 1, and plain DOWN or UP gives 0.
			final int pointerIndex = (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			if (pointerIndex < event.getPointerCount()) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					int x = (int) event.getX(pointerIndex);
					int y = (int) event.getY(pointerIndex);
					for (int i = 0; i < keypad.keyViews.size(); ++i) {
						KeypadOverlay.KeyView kv = keypad.keyViews.get(i);
						// Edges are excluded, and only the first key that contains the point is
						// pressed.
						if (x > kv.getLeft() && x < kv.getRight() && y > kv.getTop() && y < kv.getBottom()) {
							kv.setClick(true);
							kv.touchX = x;
							kv.touchY = y;
							kv.pointerId = pointerIndex;
							kv.applyState();
							handle = true;
							break;
						}
					}
					break;
				// When the last pointer lifts, this releases the first key still recorded as held.
				case MotionEvent.ACTION_UP:
					for (int i = 0; i < keypad.keyViews.size(); ++i) {
						final KeypadOverlay.KeyView kv = keypad.keyViews.get(i);
						if (kv.pointerId != -1) {
							kv.setClick(false);
							kv.applyState();
							kv.pointerId = -1;
							handle = true;
							break;
						}
					}
					break;
				// Releases the key recorded under this pointer index.
				case MotionEvent.ACTION_POINTER_UP:
					for (int i = 0; i < keypad.keyViews.size(); ++i) {
						KeypadOverlay.KeyView kv = keypad.keyViews.get(i);
						if (kv.pointerId == pointerIndex) {
							kv.setClick(false);
							kv.applyState();
							kv.pointerId = -1;
							handle = true;
							break;
						}
					}
					break;
				}
			}

			if (handle) {
				return super.onTouchEvent(event);
			}
		}

		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		// Compares the whole action value, so pointer actions that carry index bits fall through
		// to the default handler.
		if (action == MotionEvent.ACTION_MOVE) {
			// Uses code 1 for down, 3 for move and 2 for up, each with pixel coordinates.
			NativeBridge.M(3, x, y);
			handle = true;
		} else if (action == MotionEvent.ACTION_DOWN) {
			NativeBridge.M(1, x, y);
			handle = true;
		} else if (action == MotionEvent.ACTION_UP) {
			NativeBridge.M(2, x, y);
			handle = true;
		} else {
			handle = super.onTouchEvent(event);
		}
		return handle;
	}
	
  /**
   * Gaining focus calls M(6, 0, 0) and shows the banner through message 2. Losing focus calls M(5,
   * 0, 0) and hides it through message 1. Both are posted rather than applied directly.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      NativeBridge.M(6, 0, 0);
			messageHandler.sendEmptyMessageDelayed(2, 0);
    }else {
      NativeBridge.M(5, 0, 0);
			messageHandler.sendEmptyMessageDelayed(1, 0);
    }
    super.onWindowFocusChanged(hasFocus);
  }
}
