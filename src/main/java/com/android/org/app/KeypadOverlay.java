/*
 * Places four on-screen arrow keys over the game's FrameLayout and reports their presses to native
 * code. The constructor builds the up, down, left and right KeyViews and reads the display width.
 * layoutKeys then sizes the keys from that width, adds them to the layout and records them in
 * keyViews. The initialized flag guards this, so the keys are added only once. MainActivity
 * hit-tests touches against keyViews and drives each key through setClick and then applyState, and
 * its message handler removes the keys and clears initialized to hide them.
 */
package com.android.org.app;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.turnerashleighlk.mountainmotoracing.R;

import java.util.ArrayList;
import java.util.List;

public final class KeypadOverlay {

	/**
	 * A square key drawn with the given drawable as its background. The touch code fills in
	 * touchX, touchY and pointerId, and a pointerId of -1 means no pointer holds the key.
	 */
	public class KeyView extends FrameLayout {

		private boolean pressed = false;
		public int keyCode = -1;
		public int iconRes = -1;
		public float touchX, touchY;
		public int pointerId = -1;

		public KeyView(Context ctx, int k, int res) {
			super(ctx);
			keyCode = k;
			iconRes = res;
			setBackgroundResource(iconRes);
		}

		public void setClick(boolean down) {
			pressed = down;
		}

		/**
		 * Acts on the flag that setClick sets. A press grows the key by 4 pixels each way, calls
		 * NativeBridge.M with 4 and the key code twice (16, then 18) and clears the flag. A
		 * release shrinks the key by 4 and makes one call with 17. The key must already be in a
		 * layout, because its layout params are cast and changed.
		 */
		public final void applyState() {
			if (pressed) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
				lp.width += 4;
				lp.height += 4;
				setLayoutParams(lp);

				NativeBridge.M(4, keyCode, 16);
				NativeBridge.M(4, keyCode, 18);
				pressed = false;

			} else {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
				lp.width -= 4;
				lp.height -= 4;
				setLayoutParams(lp);

				NativeBridge.M(4, keyCode, 17);
				Log.i("key event ", "mKeyCode: " + "KEYUP" + " " + keyCode);
			}
		}
	}

	public boolean initialized = false;

	FrameLayout overlayLayout = null;

	/**
	 * Holds only the keys currently added to overlayLayout, and is emptied whenever they are
	 * removed.
	 */
	public List<KeyView> keyViews = new ArrayList<KeyView>();
	private int screenWidth;

	public KeypadOverlay(Context ctx, FrameLayout layout) {
		overlayLayout = layout;
		// Key codes understood by the native game
		upKey = new KeyView(ctx, 14, R.drawable.sl_icon_up);
		downKey = new KeyView(ctx, 15, R.drawable.sl_icon_down);
		leftKey = new KeyView(ctx, 1, R.drawable.sl_icon_left);
		rightKey = new KeyView(ctx, 2, R.drawable.sl_icon_right);
		WindowManager wManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wManager.getDefaultDisplay().getWidth();
	}

	private KeyView leftKey, rightKey;
	private KeyView upKey, downKey;

	/**
	 * Picks the key size and gap from screenWidth: 1280 and up gives 130 px keys with a 30 px gap,
	 * 800 to 1279 gives 90 and 20, and anything narrower gives 70 and 10. On a 1280-wide screen
	 * the upper key of each pair therefore sits at a bottom margin of 10 + 130 + 30 = 170.
	 */
	public final void layoutKeys()
	{
		if (initialized)
			return;
		keyViews.clear();

		int keyWidth = 70;
		int keyHeight = 70;
		int split = 10;
		if (screenWidth >= 1280)
		{
			keyWidth = 130;
			keyHeight = keyWidth;
			split = 30;
		} else
		if (screenWidth >= 800)
		{
			keyWidth = 90;
			keyHeight = keyWidth;
			split = 20;
		} else
		if (screenWidth >= 320)
		{
			keyWidth = 70;
			keyHeight = keyWidth;
			split = 10;
		} else
		{
			keyWidth = 70;
			keyHeight = keyWidth;
			split = 10;
		}

		// Up stacks above down on the right edge, and right stacks above left on the left edge.
		// All margins are raw pixels.
		overlayLayout.addView(upKey, buildRightParams(keyWidth, keyHeight, 10 + keyHeight + split));
		keyViews.add(upKey);
		overlayLayout.addView(downKey, buildRightParams(keyWidth, keyHeight, 10));
		keyViews.add(downKey);
		overlayLayout.addView(leftKey, buildLeftParams(keyWidth, keyHeight, 10));
		keyViews.add(leftKey);
		overlayLayout.addView(rightKey, buildLeftParams(keyWidth, keyHeight, 10 + keyHeight + split));
		keyViews.add(rightKey);

		initialized = true;
	}

	/**
	 * Anchors a w by h key to the bottom-left corner, 10 px in from the side and bottom px up.
	 * buildRightParams does the same on the right edge.
	 */
	private static FrameLayout.LayoutParams buildLeftParams(int w, int h, int bottom) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = 10;
		lp.bottomMargin = bottom;
		lp.gravity = (Gravity.BOTTOM | Gravity.LEFT);
		return lp;
	}

	private static FrameLayout.LayoutParams buildRightParams(int w, int h, int bottom) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.rightMargin = 10;
		lp.bottomMargin = bottom;
		lp.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
		return lp;
	}
}
