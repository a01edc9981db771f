/*
 * Supplies the three welcome-tour pages to a ViewPager, creating each page fragment from the
 * stored context when the adapter asks for that position.
 */
package com.zalvevel.welcometour;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class WelcomePagerAdapter extends FragmentPagerAdapter {
	private Context context;
	Fragment fragment;

	public WelcomePagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		fragment = new Fragment();

		switch (position) {
		case 0:
			fragment = FirstPage.newInstance(context);
			break;

		case 1:
			fragment = SecondPage.newInstance(context);
			break;

		case 2:
			fragment = ThirdPage.newInstance(context);
			break;

		// getCount is 3, so only positions 0 to 2 are requested; any other position returns a
		// plain empty Fragment.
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
