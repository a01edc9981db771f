package com.zalvevel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tab's container: shows the tab's first screen (argument FIRST_SCREEN, a Fragment class name) and
 * keeps the screens opened from it on its own child back stack.
 */
public class BaseContainerFragment extends Fragment {

	public static final String FIRST_SCREEN = "first_screen";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After re-creation the child manager restores the shown screen, so the first screen is
		// made only when the container is empty.
		if (getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null) {
			// FIRST_SCREEN must name a Fragment class with a public no-argument constructor.
			replaceFragment(Fragment.instantiate(getActivity(), getArguments().getString(FIRST_SCREEN)), false);
		}
	}

	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			// The first screen is never on the back stack, which is why popFragment() returns
			// false there.
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.container_framelayout, fragment);
		transaction.commit();
		// Runs the commit now, so getShownFragment() returns the new screen right after this call.
		getChildFragmentManager().executePendingTransactions();
	}

	/** Goes back one screen in this tab; false when the tab's first screen is shown. */
	public boolean popFragment() {
		FragmentManager manager = getChildFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			// popBackStack() is asynchronous.
			manager.popBackStack();
			return true;
		}
		return false;
	}

	/** The screen now shown in this tab. */
	public Fragment getShownFragment() {
		return getChildFragmentManager().findFragmentById(R.id.container_framelayout);
	}
}
