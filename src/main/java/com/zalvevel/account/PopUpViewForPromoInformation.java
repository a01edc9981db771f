package com.zalvevel.account;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalvevel.R;

/**
 * Dialog that shows the promo information and notifies the Accounts screen
 * when it is closed.
 */
public class PopUpViewForPromoInformation extends Dialog implements
		View.OnClickListener {

	/**
	 * Receives the close callback. It is set to null in onStop so the dialog does not keep the
	 * screen alive after it stops.
	 */
	Accounts screen;

	private Button cancel;

	
	/**
	 * Callback to notify the caller that the promo information popup was
	 * closed.
	 */
	public interface OnPromoInformationCancelListener {

		/**
		 * Called when the user closes the popup.
		 * 
		 */
		public void onPromoInformationCancel(String action);
	}

	/**
	 * Creates the popup with the arguments supplied to this constructor.
	 * 
	 * @param context
	 *            the context
	 * @param screen
	 *            the screen notified on close
	 */
	public PopUpViewForPromoInformation(Context context,
			Accounts screen) {
		super(context);
		this.screen = screen;
		setUp();
	}

	/**
	 * Sets up the main view for the current dialog
	 */
	private void setUp() {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.popupview_promoinfo, null);

		setContentView(view);
		cancel=(Button)view.findViewById(R.id.promoinfo_close);
		cancel.setOnClickListener(this);

	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The caller is notified before dismiss(); after dismiss, onStop clears the screen
		// reference.
		if (id == R.id.promoinfo_close) {
			screen.onPromoInformationCancel("cancel");
			dismiss();
		}
	}

	@Override
	public void onStop() {
		// The listener is removed and the reference dropped so a late click can't reach a
		// screen that has been released.
		cancel.setOnClickListener(null);
		
		screen=null;
		super.onStop();
	}

	
	
}
