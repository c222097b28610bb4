/*
 * Drives MainActivity under Robolectric and judges it by outcome: views under rootLayout, static
 * fields on MainActivity, started intents, sensor listeners, and log lines tagged appLibrary,
 * StartAppAd and InterstitialAd. Each test calls start first, which brings a fresh activity to a
 * visible, focused state, and then uses idle to advance the paused main looper so posted and
 * delayed work runs. Input goes in through NativeBridge's static methods, touches and keys.
 * Whatever the activity passes to the game shows up as appLibrary lines such as "M 1 150 100".
 */
package com.android.org.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.umeng.common.u;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import unnamed.InterstitialAd;

/**
 * What the app does, through MainActivity as Robolectric starts it. Native calls are read from
 * the log lines of the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so a test can drive later lifecycle steps (pause, resume, destroy, configurationChange)
	 * on the same activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * InterstitialAd.served is static and an earlier test may have left it true, so it is reset
	 * before each launch. idle(0) runs what setup posted to run at once, but not the two-second
	 * delayed ad start.
	 */
	private void start() {
		InterstitialAd.served = false;
		controller = Robolectric.buildActivity(MainActivity.class).setup().visible().windowFocusChanged(true);
		activity = controller.get();
		idle(0);
	}

	/**
	 * Moves the main looper's clock forward and runs every task due by then. idle(0) runs only
	 * what is already due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Message strings for one tag, in logged order. ShadowLog keeps entries until ShadowLog.clear,
	 * so tests clear right before the steps they check.
	 */
	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * Takes x,y pairs, one per pointer, given ids 0, 1, ... in order; touch(ACTION_DOWN, 150, 100)
	 * makes a one-pointer event at (150,100). An odd trailing value is dropped.
	 */
	private void touch(int action, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; ++i) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Sent through the activity's dispatchTouchEvent, so the activity's own routing decides
		// whether a key view or the game gets it.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Counts AdView children directly under rootLayout, so a second banner added beside the first
	 * is caught.
	 */
	private int banners() {
		int banners = 0;
		for (int i = 0; i < activity.rootLayout.getChildCount(); ++i) {
			if (activity.rootLayout.getChildAt(i) instanceof AdView) ++banners;
		}
		return banners;
	}

	/**
	 * Each call consumes one started intent, oldest first, and gives null when none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startHandsLandscapeBitmapToGameAndLaysOutKeys() {
		start();
		Bitmap bitmap = MainActivity.gameView.getBitmap();
		assertEquals(470, bitmap.getWidth());
		assertEquals(320, bitmap.getHeight());
		assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
		// The native start call is logged with its arguments: 35, then the bitmap's width and
		// height.
		assertTrue(log("appLibrary").contains("G 35 470 320"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertSame(activity.rootLayout, MainActivity.gameView.getParent());
		// All four key views are added straight into rootLayout, not into a container of their
		// own.
		assertEquals(4, MainActivity.keypad.keyViews.size());
		assertSame(activity.rootLayout, MainActivity.keypad.keyViews.get(0).getParent());
	}

	@Test
	public void touchOutsideKeysReachesGame() {
		start();
		ShadowLog.clear();
		// (150,100) is outside every key, so the whole gesture reaches the game. Down, move and up
		// are logged as M 1, M 3 and M 2, each with that pointer's coordinates.
		touch(MotionEvent.ACTION_DOWN, 150, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 110);
		touch(MotionEvent.ACTION_UP, 160, 110);
		assertEquals(Arrays.asList("M 1 150 100", "M 3 160 110", "M 2 160 110"), log("appLibrary"));
	}

	@Test
	public void keypadFollowsWidthAndSendsKeyPresses() {
		// Each rule gives the screen width in dp, the expected key width in pixels, and a gap
		// added into the bottom margin.
		int[][] rules = { { 320, 70, 10 }, { 800, 90, 20 }, { 1280, 130, 30 } };
		for (int[] rule : rules) {
			// Qualifiers are set before start so the new activity is built for that screen. The
			// height is width*3/5 to keep it landscape, e.g. 800 gives h480dp.
			RuntimeEnvironment.setQualifiers("w" + rule[0] + "dp-h" + (rule[0] * 3 / 5) + "dp");
			start();
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) MainActivity.keypad.keyViews.get(0).getLayoutParams();
			assertEquals(rule[1], lp.width);
			// For the 800 rule: 10 + 90 + 20 = 120.
			assertEquals(10 + rule[1] + rule[2], lp.bottomMargin);
			assertEquals(Gravity.BOTTOM | Gravity.RIGHT, lp.gravity);
		}
		// The loop leaves the 1280dp screen in place, so these keys start at 130 pixels wide.
		KeypadOverlay.KeyView down = MainActivity.keypad.keyViews.get(1);
		KeypadOverlay.KeyView left = MainActivity.keypad.keyViews.get(2);
		// Centres come from the laid-out bounds, so the touches land on the keys wherever layout
		// put them.
		float downX = (down.getLeft() + down.getRight()) / 2f, downY = (down.getTop() + down.getBottom()) / 2f;
		float leftX = (left.getLeft() + left.getRight()) / 2f, leftY = (left.getTop() + left.getBottom()) / 2f;
		ShadowLog.clear();
		touch(MotionEvent.ACTION_DOWN, downX, downY);
		// A pressed key grows from 130 to 134 pixels and goes back to 130 when its own pointer
		// lifts.
		assertEquals(134, down.getLayoutParams().width);
		// Pointer index 1 in the action bits makes this a second finger landing on left while the
		// first stays on down. Both pointers are sent, as in a real multi-touch event.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), downX, downY, leftX, leftY);
		assertEquals(134, left.getLayoutParams().width);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), downX, downY, leftX, leftY);
		assertEquals(130, left.getLayoutParams().width);
		touch(MotionEvent.ACTION_UP, downX, downY);
		assertEquals(130, down.getLayoutParams().width);
		// Four touch events give six key lines; the whole sequence, order included, is fixed here.
		assertEquals(Arrays.asList("M 4 15 16", "M 4 15 18", "M 4 1 16", "M 4 1 18", "M 4 1 17", "M 4 15 17"), log("appLibrary"));
	}

	@Test
	public void nativeCommandsDriveKeypadMoreAndExit() {
		start();
		int children = activity.rootLayout.getChildCount();
		// handleCommand returns 1 whether or not it knows the command, as the unknown case below
		// shows. Its view changes land on the main looper, hence idle(0) before counting children.
		assertEquals(1, NativeBridge.handleCommand("hidekeypad"));
		idle(0);
		assertEquals(children - 4, activity.rootLayout.getChildCount());
		assertTrue(MainActivity.keypad.keyViews.isEmpty());
		// Showing twice must still leave exactly four keys: a repeated show adds no duplicates.
		NativeBridge.handleCommand("showkeypad");
		NativeBridge.handleCommand("showkeypad");
		idle(0);
		assertEquals(children, activity.rootLayout.getChildCount());
		assertEquals(1, NativeBridge.handleCommand("unknown"));
		NativeBridge.handleCommand("more");
		idle(0);
		assertEquals(u.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(activity.isFinishing());
		// exit finishes at once with no idle, unlike the back-key exit.
		NativeBridge.handleCommand("exit");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedValuesReadBack() {
		start();
		assertEquals(1, NativeBridge.setValue("records", "best", "120"));
		assertEquals("120", NativeBridge.getValue("records", "best"));
		// A key never set reads back as an empty string, not null.
		assertEquals("", NativeBridge.getValue("records", "missing"));
	}

	@Test
	public void tiltSensingFollowsGameState() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before start so it is present whenever the activity asks for
		// it.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		start();
		// With G-State unset, a pause/resume cycle must register no listener: tilt sensing stays
		// off until the game turns it on.
		controller.pause().resume();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// "true" registers a listener at once, with no idle. Each event's x, y and z are then
		// stored as strings, so 1, 2, 3 read back as "1.0", "2.0", "3.0".
		NativeBridge.setValue("G-Sensor", "G-State", "true");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 1, 2, 3 }).build());
		assertEquals("1.0", NativeBridge.getValue("G-Sensor", "G-X"));
		assertEquals("2.0", NativeBridge.getValue("G-Sensor", "G-Y"));
		assertEquals("3.0", NativeBridge.getValue("G-Sensor", "G-Z"));
		// While enabled, pause unregisters and resume registers again.
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertFalse(shadowOf(sensors).getListeners().isEmpty());
		// "false" unregisters at once, even while resumed.
		NativeBridge.setValue("G-Sensor", "G-State", "false");
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void gameSoundPlaysMutesAndAsksForMore() throws Exception {
		start();
		// Returns 1 and the track is already playing. Below, a third argument of 12 or a second of
		// 3 gets 0 instead.
		assertEquals(1, NativeBridge.startAudioTrack(22050, 2, 16, 0));
		AudioTrack track = MainActivity.audioPlayer.track;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		short[] pcm = new short[64];
		// Robolectric's track takes no samples: a write that reaches it counts none.
		assertNotEquals(64, NativeBridge.writeAudio(pcm, 64));
		// While muted, writeAudio reports the full 64 without the track taking any.
		NativeBridge.muteAudio();
		assertEquals(64, NativeBridge.writeAudio(pcm, 64));
		NativeBridge.unmuteAudio();
		assertNotEquals(64, NativeBridge.writeAudio(pcm, 64));
		// The periodic position notification, as the platform posts it
		Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
		post.setAccessible(true);
		post.invoke(null, new WeakReference<AudioTrack>(track), 4, 0, 0, null);
		idle(0);
		assertTrue(log("appLibrary").contains("C"));
		// Stopping releases the track and sets the field back to null.
		NativeBridge.stopAudio();
		assertNull(MainActivity.audioPlayer.track);
		assertEquals(0, NativeBridge.startAudioTrack(22050, 2, 12, 0));
		assertEquals(0, NativeBridge.startAudioTrack(22050, 3, 16, 0));
		// A bad format after a played track drops the released one, so stop and write find none
		assertEquals(1, NativeBridge.startAudioTrack(22050, 2, 16, 0));
		assertEquals(0, NativeBridge.startAudioTrack(22050, 2, 12, 0));
		// With no track left, writeAudio reports the full count, as when muted.
		assertEquals(64, NativeBridge.writeAudio(pcm, 64));
		NativeBridge.stopAudio();
	}

	/** A device that cannot set up a track */
	@Implements(AudioTrack.class)
	public static class ShadowFailingAudioTrack extends ShadowAudioTrack {
		/**
		 * Any result other than 0 leaves the AudioTrack uninitialised. The signature has to match
		 * AudioTrack's native method for Robolectric to use it.
		 */
		@Implementation
		protected int native_setup(Object track, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int audioFormat, int bufferSize, int mode, int[] sessionId, Parcel attributionSource, long nativeTrack, boolean offload, int encapsulationMode, Object tunerConfiguration, String opPackageName) {
			return -20;
		}
	}

	@Test
	@Config(shadows = ShadowFailingAudioTrack.class)
	public void soundTrackThatFailsToStartIsDropped() {
		start();
		// A track that never initialised is not kept: start gives 0 and the field stays null.
		assertEquals(0, NativeBridge.startAudioTrack(22050, 2, 16, 0));
		assertNull(MainActivity.audioPlayer.track);
	}

	@Test
	public void settingsFromGame() {
		start();
		// Two seconds lets the delayed ad start create adBanner, which the ads setting then hides
		// and shows.
		idle(2);
		// The sound setting changes audioPlayer.muted at once, with no idle needed.
		NativeBridge.handleSettings("sound", "false");
		assertTrue(MainActivity.audioPlayer.muted);
		NativeBridge.handleSettings("sound", "true");
		assertFalse(MainActivity.audioPlayer.muted);
		NativeBridge.handleSettings("ads", "false");
		idle(0);
		// Hidden means INVISIBLE, so the banner keeps its place in the layout.
		assertEquals(View.INVISIBLE, MainActivity.adBanner.getVisibility());
		NativeBridge.handleSettings("ads", "true");
		idle(0);
		assertEquals(View.VISIBLE, MainActivity.adBanner.getVisibility());
		// The url setting starts an ACTION_VIEW intent for the given address at once.
		NativeBridge.handleSettings("url", "http://localhost/game");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/game", view.getDataString());
	}

	@Test
	public void gameEventRedrawsGameView() {
		start();
		// Clearing first makes sure the invalidation checked below comes from the event, not the
		// view's first draw.
		shadowOf(MainActivity.gameView).clearWasInvalidated();
		NativeBridge.sendGameEvent(1, 0, 0, 0);
		// postInvalidate takes effect only once the looper runs.
		idle(0);
		assertTrue(shadowOf(MainActivity.gameView).wasInvalidated());
	}

	@Test
	public void lifecycleReachesGame() {
		start();
		// The ad start must have run so that adBanner exists for the visibility checks.
		idle(2);
		ShadowLog.clear();
		controller.windowFocusChanged(false);
		idle(0);
		assertEquals(View.INVISIBLE, MainActivity.adBanner.getVisibility());
		controller.pause().stop().restart().resume().windowFocusChanged(true);
		idle(0);
		assertEquals(View.VISIBLE, MainActivity.adBanner.getVisibility());
		controller.pause().stop().destroy();
		// M 7 comes once and last, so only destroy sends it. M 6 appears only between the two
		// groups of M 5, while the activity comes back.
		assertEquals(Arrays.asList("M 5 0 0", "M 5 0 0", "M 5 0 0", "M 6 0 0", "M 6 0 0", "M 5 0 0", "M 5 0 0", "M 7 0 0"), log("appLibrary"));
	}

	@Test
	public void backKeyAsksBeforeExit() {
		start();
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			// Each pass opens a fresh Exit dialog on the same activity, trying one button in turn.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Exit", shadowOf(dialog).getTitle());
			dialog.getButton(button).performClick();
			idle(0);
			assertFalse(dialog.isShowing());
			// Positive opens the u activity and keeps the app; negative only closes. Neutral,
			// tried last, starts the exit checked after the loop.
			if (button == AlertDialog.BUTTON_POSITIVE) {
				assertEquals(u.class.getName(), nextStarted().getComponent().getClassName());
			}
			if (button != AlertDialog.BUTTON_NEUTRAL) assertFalse(activity.isFinishing());
		}
		// Exit takes one of three random paths, the slowest finishing after 3 seconds
		idle(3);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsStartAfterTwoSecondsAndFallBack() {
		start();
		// No banner yet: the ads start two seconds after launch.
		assertEquals(0, banners());
		idle(2);
		View banner = MainActivity.adBanner;
		assertSame(activity.rootLayout, banner.getParent());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(0.8f, banner.getAlpha(), 0.001f);
		assertTrue(log("StartAppAd").contains("showAd"));
		// Calling showBannerAd again must not add a second AdView.
		activity.showBannerAd();
		assertEquals(1, banners());
		// With served set, the stub's loads succeed. The menu key then ends in exactly one
		// interstitial show once the looper runs.
		InterstitialAd.served = true;
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle(0);
		assertEquals(Arrays.asList("show"), log("InterstitialAd"));
	}

	@Test
	public void destroyRemovesBannerAndCancelsPendingAd() {
		start();
		idle(2);
		View banner = MainActivity.adBanner;
		// Two menu presses, each load failing because served is false, leave ad work for destroy
		// to cancel.
		for (int i = 0; i < 2; ++i) {
			activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		}
		idle(0);
		controller.pause().stop().destroy();
		int shown = log("StartAppAd").size();
		assertNull(banner.getParent());
		// destroy takes the banner out of rootLayout and clears the static adBanner.
		assertNull(MainActivity.adBanner);
		// 240 seconds covers any delayed ad work: after destroy nothing starts an activity and no
		// StartAppAd call is added.
		idle(240);
		assertNull(nextStarted());
		assertEquals(shown, log("StartAppAd").size());
		// Destroyed before the ads start
		start();
		controller.pause().stop().destroy();
		// Destroying before the two-second start must cancel it, so no banner appears later.
		idle(240);
		assertNull(MainActivity.adBanner);
		assertNull(nextStarted());
	}

	@Test
	public void onlineConfigReplacesAdIds() {
		// The config stub reads its parameters from this preferences file, so writing it before
		// start stands for the server's reply.
		RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE).edit()
				.putString("ADMOB_BANNER_ID", "banner-2").putString("ADMOB_FULL_ID", "").commit();
		// An empty ADMOB_FULL_ID must leave the current id, set here beforehand, in place, while a
		// non-empty banner id replaces the old one.
		MainActivity.fullAdId = "full-1";
		start();
		assertEquals("banner-2", MainActivity.bannerAdId);
		assertEquals("full-1", MainActivity.fullAdId);
	}

	@Test
	public void portraitHidesLandscapeActivity() {
		start();
		// A portrait change keeps the same instance, not a recreated one, and hides it through
		// setVisible(false), which clears mVisibleFromClient. Landscape shows it again.
		RuntimeEnvironment.setQualifiers("port");
		controller.configurationChange();
		assertSame(activity, controller.get());
		assertFalse(ReflectionHelpers.<Boolean>getField(activity, "mVisibleFromClient"));
		RuntimeEnvironment.setQualifiers("land");
		controller.configurationChange();
		assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mVisibleFromClient"));
	}
}
