/*
 * Draws one dot per page of an attached ViewPager, in a row or a column, plus a filled dot for the
 * current page that slides between them while the pager scrolls. Colours, radius, stroke, centring
 * and snapping come from XML attributes, with resource defaults. setViewPager must run first: it
 * makes this view the pager's page listener, and the callbacks store the page and offset that
 * onDraw turns into positions before passing each event on to an optional listener.
 */
package com.zalvevel.welcometour;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvevel.R;

/**
 * A row (or column) of dots under the welcome pages: one per page, the current one filled.
 */
public class WelcomeTourIndicator extends View implements PageIndicator {

	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float pageOffset;
	private int orientation;
	private boolean centered;
	private boolean snap;

	public WelcomeTourIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WelcomeTourIndicator);
		centered = a.getBoolean(R.styleable.WelcomeTourIndicator_centered, res.getBoolean(R.bool.default_circle_indicator_centered));
		orientation = a.getInt(R.styleable.WelcomeTourIndicator_android_orientation, res.getInteger(R.integer.default_circle_indicator_orientation));
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(a.getColor(R.styleable.WelcomeTourIndicator_pageColor, res.getColor(R.color.default_circle_indicator_page_color)));
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setColor(a.getColor(R.styleable.WelcomeTourIndicator_strokeColor, res.getColor(R.color.default_circle_indicator_stroke_color)));
		paintStroke.setStrokeWidth(a.getDimension(R.styleable.WelcomeTourIndicator_strokeWidth, res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(a.getColor(R.styleable.WelcomeTourIndicator_fillColor, res.getColor(R.color.default_circle_indicator_fill_color)));
		radius = a.getDimension(R.styleable.WelcomeTourIndicator_radius, res.getDimension(R.dimen.default_circle_indicator_radius));
		snap = a.getBoolean(R.styleable.WelcomeTourIndicator_snap, res.getBoolean(R.bool.default_circle_indicator_snap));
		if (a.getDrawable(R.styleable.WelcomeTourIndicator_android_background) != null) {
			setBackground(a.getDrawable(R.styleable.WelcomeTourIndicator_android_background));
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without a pager, an adapter or at least one page, only the background is drawn.
		if (viewPager == null || viewPager.getAdapter() == null) return;
		int count = viewPager.getAdapter().getCount();
		if (count == 0) return;
		// Positions are worked out on a long axis, along the dots, and a short one; drawDot swaps
		// them back for vertical layouts.
		boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		int longSize = horizontal ? getWidth() : getHeight();
		int longStart = horizontal ? getPaddingLeft() : getPaddingTop();
		int longEnd = horizontal ? getPaddingRight() : getPaddingBottom();
		float step = radius * 3;
		float shortOffset = (horizontal ? getPaddingTop() : getPaddingLeft()) + radius;
		float longOffset = longStart + radius;
		if (centered) {
			// Centring puts a span of count*step, starting at the first dot's outer edge, in the
			// middle of the padded length. For example, width 300, padding 10 on each side, radius
			// 5 and 3 pages give step 15 and longOffset 15 + 140 - 22.5 = 132.5, so the dots sit
			// at 132.5, 147.5 and 162.5.
			longOffset += ((longSize - longStart - longEnd) / 2.0f) - ((count * step) / 2.0f);
		}
		for (int i = 0; i < count; i++) {
			float d = longOffset + i * step;
			drawDot(canvas, horizontal, d, shortOffset, paintPageFill, radius);
			if (paintStroke.getStrokeWidth() > 0) {
				// The outline is drawn over each page dot with its radius cut by half the stroke
				// width, so a stroke centred on the circle's edge stays inside the dot.
				drawDot(canvas, horizontal, d, shortOffset, paintStroke, radius - paintStroke.getStrokeWidth() / 2);
			}
		}
		// With snap the filled dot jumps from page to page; otherwise it follows the swipe, so
		// page 1 at offset 0.4 with step 15 puts it 21 px past the first dot.
		float current = (snap ? currentPage : currentPage + pageOffset) * step;
		drawDot(canvas, horizontal, longOffset + current, shortOffset, paintFill, radius);
	}

	private static void drawDot(Canvas canvas, boolean horizontal, float along, float across, Paint paint, float r) {
		if (horizontal) {
			canvas.drawCircle(along, across, r, paint);
		} else {
			canvas.drawCircle(across, along, r, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		// Asks for count dots at 3*radius each plus one pixel along the line, and for one dot plus
		// its stroke plus one pixel across it. For example, 3 pages, radius 5 and stroke 1 give 46
		// by 12 before padding, and resolveSize then applies the parent's limits.
		int along = (int) (count * 3 * radius + 1);
		int across = (int) (2 * radius + paintStroke.getStrokeWidth() + 1);
		boolean horizontal = orientation == LinearLayout.HORIZONTAL;
		setMeasuredDimension(resolveSize((horizontal ? along : across) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((horizontal ? across : along) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Passing the same pager again changes nothing, and a pager without an adapter is refused.
		if (viewPager == view) return;
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		// This takes the pager's single page-change listener slot, so other code should register
		// through this view's setOnPageChangeListener to keep receiving events.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
