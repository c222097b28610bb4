/*
 * Holds one bitmap, made once at the given size and config, that native code draws into through
 * getBitmap; handleEvent, whatever its arguments, schedules a redraw, and onDraw stretches the
 * whole bitmap over the view.
 */
package com.android.org.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows the bitmap that native code draws the game into, scaled to the view. Touches are left to
 * MainActivity.
 */
public class GameView extends View {

	private Bitmap bitmap = null;
	private final Rect bounds = new Rect();

	public GameView(Context ctx, int width, int height, Bitmap.Config config) {
		super(ctx);
		bitmap = Bitmap.createBitmap(width, height, config);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Native code calls this from its own thread when the bitmap has changed.
	 */
	public void handleEvent(int event, int arg1, int arg2, int arg3) {
		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bitmap, null, bounds, null);
	}
}
