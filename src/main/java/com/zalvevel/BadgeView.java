package com.zalvevel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown on the top right corner of another view (the target).
 */
public class BadgeView extends TextView {

	private View target;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// The corner radius and the padding below are in pixels, not dp.
		background.setCornerRadius(20);
		setBackground(background);
		setTextColor(Color.WHITE);
		setPadding(12, 2, 12, 2);
		// Hidden until show() is called.
		setVisibility(View.GONE);
	}

	/**
	 * Shows the badge. The first call puts the target and the badge together in a FrameLayout
	 * that takes the target's place in its parent. The target sits in a layer of its own, so its
	 * elevation (a button's) cannot lift it above the badge.
	 */
	public void show() {
		// There is no parent only before the first show(), so the target is wrapped once.
		if (getParent() == null) {
			// The target must already be in a parent here.
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);

			FrameLayout container = new FrameLayout(getContext());
			// The container takes the target's index and layout params, so the siblings keep their
			// places.
			parent.addView(container, index, params);
			FrameLayout layer = new FrameLayout(getContext());
			layer.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(layer, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Added last, so it is drawn above the target's layer.
			container.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}
}
