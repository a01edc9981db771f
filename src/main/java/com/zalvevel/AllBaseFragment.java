package com.zalvevel;

import android.support.v4.app.Fragment;

/**
 * Base of the screens shown inside a tab's BaseContainerFragment.
 */
public class AllBaseFragment extends Fragment {
}
