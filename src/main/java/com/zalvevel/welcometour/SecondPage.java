package com.zalvevel.welcometour;

import android.content.Context;

import com.zalvevel.R;

/**
 * Welcome tour page 2, where the tour's video plays.
 */
public class SecondPage extends FirstPage {

	/**
	 * onCreateView is inherited; only the layout in the arguments differs.
	 */
	public static SecondPage newInstance(Context context) {
		return withLayout(new SecondPage(), R.layout.secondpageview);
	}
}
