package com.zalvevel.redeem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The row of Raffles / Rewards / Gift cards buttons on the rewards screen.
 */
public class SegmentedRadioGroup extends RadioGroup {

	/**
	 * Only the XML-inflation constructor exists, so this is built from layouts.
	 */
	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
