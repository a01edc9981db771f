/*
 * Builds welcome tour pages that keep their layout id in the fragment arguments: each newInstance
 * passes its own layout to withLayout, and onCreateView inflates whatever id it finds there.
 */
package com.zalvevel.welcometour;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvevel.R;

/**
 * Welcome tour page 1; the other pages show their own layout the same way.
 */
public class FirstPage extends Fragment {

	public static FirstPage newInstance(Context context) {
		return withLayout(new FirstPage(), R.layout.firstpageview);
	}

	static <T extends Fragment> T withLayout(T page, int layout) {
		Bundle args = new Bundle();
		// Fragment arguments survive the system recreating the fragment, which a plain field would
		// not.
		args.putInt("layout", layout);
		page.setArguments(args);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getArguments().getInt("layout"), container, false);
	}
}
