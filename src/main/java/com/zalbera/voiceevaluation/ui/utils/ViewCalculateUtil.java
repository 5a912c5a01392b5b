/*
 * Converts sizes given in design pixels into screen pixels and applies them to a view. Widths,
 * left/right margins, horizontal padding and text size go through width(); heights, top/bottom
 * margins and vertical padding go through height(). Both helpers look up the scaling object from
 * the view's own context. The layout-param methods write the scaled values into the view's current
 * params and then hand them back through setLayoutParams so the new size takes effect.
 */
package com.zalbera.voiceevaluation.ui.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sizes views from design pixels of the 750x1334 design (UIUtils). Widths, left and right scale
 * with the screen width, heights, top and bottom with its height; -1 and -2 (MATCH_PARENT,
 * WRAP_CONTENT) pass through unscaled.
 */
public class ViewCalculateUtil {

	/**
	 * Negative values are returned unchanged, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
	 * their meaning. Any value of zero or more is scaled against the screen width.
	 */
	private static int width(View view, int value) {
		return value < 0 ? value : UIUtils.getInstance(view.getContext()).getWidth(value);
	}

	/**
	 * Same rule as width(), but positive values scale against the screen height.
	 */
	private static int height(View view, int value) {
		return value < 0 ? value : UIUtils.getInstance(view.getContext()).getHeight(value);
	}

	private static void setMargins(View view, ViewGroup.MarginLayoutParams params, int width, int height,
			int top, int bottom, int left, int right) {
		params.width = width(view, width);
		params.height = height(view, height);
		params.setMargins(width(view, left), height(view, top), width(view, right), height(view, bottom));
		view.setLayoutParams(params);
	}

	public static void setViewLayoutParam(View view, int width, int height, int top, int bottom, int left,
			int right) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// If the view's params lack margin support, or the view has none yet, new
		// MarginLayoutParams are built from the unscaled width and height. setMargins then
		// overwrites both fields with scaled values.
		setMargins(view, params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params
				: new ViewGroup.MarginLayoutParams(width, height), width, height, top, bottom, left, right);
	}

	public static void setViewLinearLayoutParam(View view, int width, int height, int top, int bottom, int left,
			int right) {
		// The cast requires the view to already hold LinearLayout params, so the view must sit in
		// a LinearLayout. A null or different params type fails here.
		setMargins(view, (LinearLayout.LayoutParams) view.getLayoutParams(), width, height, top, bottom, left,
				right);
	}

	public static void setViewLinearLayoutParam(View view, int width, int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.width = width(view, width);
		params.height = height(view, height);
		view.setLayoutParams(params);
	}

	public static void setTextSize(TextView view, int size) {
		// The size is given in raw pixels and is scaled by the screen width, not the height. Text
		// therefore grows with the screen's horizontal size.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, width(view, size));
	}

	public static void setViewPadding(View view, int top, int bottom, int left, int right) {
		view.setPadding(width(view, left), height(view, top), width(view, right), height(view, bottom));
	}
}
