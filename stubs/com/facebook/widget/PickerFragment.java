// Stand-in for the Facebook Android SDK 3.x: base of the picker fragments. Its view, built in
// code, is a Done button that reports to the done listener.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.FacebookException;

/**
 * Builds, in code, only a vertical layout with a Done button, where the Facebook SDK's picker also
 * has a list and a title bar; SHOW_TITLE_BAR_BUNDLE_KEY is not read.
 */
public class PickerFragment<T> extends Fragment {

	public static final String SHOW_TITLE_BAR_BUNDLE_KEY = "show_title_bar";

	OnErrorListener onErrorListener;
	private OnDoneButtonClickedListener onDoneButtonClickedListener;

	public interface OnErrorListener {
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(getActivity());
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDoneButtonClickedListener != null)
					onDoneButtonClickedListener.onDoneButtonClicked(PickerFragment.this);
			}
		});
		layout.addView(done);
		return layout;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
		onDoneButtonClickedListener = listener;
	}
}
