package com.zalvevel.welcometour;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Supplies the three welcome pages. getCount must stay in step with the cases in getItem.
 */
class TestFragmentAdapter extends FragmentPagerAdapter {
	private Context _context;
	Fragment fragment;

	public TestFragmentAdapter(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to 2 returns this blank Fragment instead of null.
		fragment = new Fragment();

		switch (position) {
		case 0:
			fragment = FirstPage.newInstance(_context);
			break;

		case 1:
			fragment = SecondPage.newInstance(_context);
			break;

		case 2:
			fragment = ThirdPage.newInstance(_context);
			break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
