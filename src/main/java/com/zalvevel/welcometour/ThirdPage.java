package com.zalvevel.welcometour;

import android.content.Context;

import com.zalvevel.R;

/**
 * Welcome tour page 3, with the get started button.
 */
public class ThirdPage extends FirstPage {

	/**
	 * onCreateView is inherited; only the layout in the arguments differs.
	 */
	public static ThirdPage newInstance(Context context) {
		return withLayout(new ThirdPage(), R.layout.thirdpageview);
	}
}
