/*
 * An activity that only sets the custom_fragment_activity layout as its content, with no behaviour
 * of its own.
 */
package com.zalvevel.account;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalvevel.R;

public class LoginUsingCustomFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_fragment_activity);
    }
}
