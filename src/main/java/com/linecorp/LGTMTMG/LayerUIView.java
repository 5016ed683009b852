/*
 * Keeps a process-wide registry of native Android views that overlay the GL view's parent
 * FrameLayout, each addressed by an integer slot. getNewIndex reserves a slot, addView stores the
 * view there, and each public setter posts its work to the UI thread, where the underscore helpers
 * look the view up with getView and change it. removeView detaches the view and frees its slot,
 * and clears both lists once no slot is in use, so numbering starts again at 0. Static helpers
 * also debounce presses, load asset backgrounds and scale sizes to the screen.
 */
package com.linecorp.LGTMTMG;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerUIView
{
	private static final String TAG = LayerUIView.class.getName();
	/**
	 * existList marks which slot indices are in use, and viewList holds the view for each slot,
	 * null once freed; the two are always indexed in parallel.
	 */
	private static List<Boolean> existList = new ArrayList<Boolean>();
	private static List<View> viewList = new ArrayList<View>();

	/**
	 * Returns the lowest free slot and marks it used, or appends a new used slot when none is
	 * free. Example: [true, false, true] gives 1; [true, true] gives 2 and grows the list to size
	 * 3. It is synchronized like removeView because both change existList.
	 */
	protected synchronized static int getNewIndex() {
		int i;
		for (i = 0; i < existList.size(); i++) {
			if (!existList.get(i)) {
				existList.set(i, true);
				return i;
			}
		}
		existList.add(true);

		return i;
	}

	/**
	 * When the index equals the list size the list grows, otherwise the slot is overwritten; an
	 * index above the size throws, so new slots must be filled in the order they were reserved.
	 */
	protected static void addView(int viewIdx, View view) {
		if (viewIdx == viewList.size()) {
			viewList.add(view);
		} else {
			viewList.set(viewIdx, view);
		}
	}

	protected static View getView(int viewIdx) {
		return viewList.get(viewIdx);
	}

	/**
	 * When every entry in existList is false, both lists are emptied rather than left holding dead
	 * slots, so the next getNewIndex returns 0.
	 */
	protected synchronized static void removeView(int viewIdx) {
		FrameLayout frameLayout = (FrameLayout)TsumTsum.activity().glView().getParent();
		frameLayout.removeView(viewList.get(viewIdx));
		existList.set(viewIdx, false);
		viewList.set(viewIdx, null);
		if (Collections.frequency(existList, false) == existList.size()) {
			existList.clear();
			viewList.clear();
		}
	}

	/**
	 * viewList is read inside the posted runnable, so it sees a view stored by a runnable posted
	 * earlier, such as the one from an init call.
	 */
	public static void addChildView(final int viewIdx) {
		LogUtil.d(TAG, "addChildView");
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = viewList.get(viewIdx);
				FrameLayout frameLayout = (FrameLayout)TsumTsum.activity().glView().getParent();
				frameLayout.addView(view);
			}
		});
	}

	/**
	 * Each public setter logs and then posts to the UI thread, because views may only be changed
	 * there; the underscore overloads do the work and can be called directly when already on that
	 * thread.
	 */
	public static void setAlpha(final int viewIdx, final float alpha) {
		LogUtil.d(TAG, String.format("setAlpha [%s]", alpha));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setAlpha(viewIdx, alpha);
			}
		});
	}

	protected static void _setAlpha(int viewIdx, float alpha) {
		_setAlpha(getView(viewIdx), alpha);
	}

	protected static void _setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static void setContentSize(final int viewIdx, final int w, final int h) {
		LogUtil.d(TAG, String.format("setContentSize [w:%s, h:%s]", w, h));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setContentSize(viewIdx, w, h);
			}
		});
	}

	protected static void _setContentSize(int viewIdx, int w, int h) {
		_setContentSize(getView(viewIdx), w, h);
	}

	/**
	 * A view without layout params gets new FrameLayout params of the given size; otherwise the
	 * existing params are changed in place, and requestLayout is needed because changing fields
	 * does not trigger a relayout.
	 */
	protected static void _setContentSize(View view, int w, int h) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
		} else {
			layoutParams.width = w;
			layoutParams.height = h;
			view.requestLayout();
		}
	}

	public static void setPos(final int viewIdx, final int x, final int y) {
		LogUtil.d(TAG, String.format("setPos [x:%s, y:%s]", x, y));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setPos(viewIdx, x, y);
			}
		});
	}

	protected static void _setPos(int viewIdx, int x, int y) {
		_setPos(getView(viewIdx), x, y);
	}

	/**
	 * Position is stored as left and top margins, so the params must be MarginLayoutParams;
	 * _setContentSize installs FrameLayout params, which qualify, and with null params this call
	 * throws.
	 */
	protected static void _setPos(View view, int x, int y) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		view.requestLayout();
	}

	public static void setHidden(final int viewIdx, final boolean hidden) {
		LogUtil.d(TAG, String.format("setHidden [%s]", hidden));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setHidden(viewIdx, hidden);
			}
		});
	}

	protected static void _setHidden(int viewIdx, boolean hidden) {
		_setHidden(getView(viewIdx), hidden);
	}

	protected static void _setHidden(View view, boolean hidden) {
		// INVISIBLE rather than GONE, so a hidden view keeps its place in the layout.
		view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	public static void setBorder(final int viewIdx, final int r, final int g, final int b, final int w) {
		LogUtil.d(TAG, String.format("setBorder [r:%s, g:%s, b:%s, w:%s]", r, g, b, w));
		TsumTsum.activity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_setBorder(viewIdx, r, g, b, w);
			}
		});
	}

	/**
	 * Replaces the whole background with a rectangle whose stroke is w pixels in the given RGB
	 * colour; any earlier background is lost.
	 */
	protected static void _setBorder(int viewIdx, int r, int g, int b, int w) {
		GradientDrawable border = new GradientDrawable();
		border.setShape(GradientDrawable.RECTANGLE);
		border.setStroke(w, Color.rgb(r, g, b));
		getView(viewIdx).setBackground(border);
	}

	/**
	 * Disables the view for 1000 ms so a second press is ignored. The Handler binds to the calling
	 * thread's Looper, so call this on a thread that has one, such as the UI thread.
	 */
	protected static void notPressTwice(final View view) {
		view.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 1000);
	}

	/**
	 * If opening or decoding the asset fails, the exception is swallowed or the bitmap stays null,
	 * and the background is left as it was.
	 */
	protected static void setBackGround(View view, String name) {
		Resources res = TsumTsum.activity().getResources();
		Bitmap bitmap = null;
		try {
			InputStream is = res.getAssets().open(name);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}
		if (bitmap == null) return;
		BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
		view.setBackground(bitmapDrawable);
	}

	/**
	 * Scales a size by the smaller of width/720 and height/1280, which keeps a 720x1280 layout
	 * inside the screen. Example: 1080x2400 gives min(1.5, 1.875) = 1.5, so 20 becomes 30. The
	 * cast truncates toward zero.
	 */
	protected static int getTextSizeInPx(float sp) {
		DisplayMetrics dm = TsumTsum.activity().getResources().getDisplayMetrics();
		float factWidth = dm.widthPixels / 720.0f;
		float factHeight = dm.heightPixels / 1280.0f;
		float fact = Math.min(factWidth, factHeight);
		return (int)(sp * fact);
	}
}
