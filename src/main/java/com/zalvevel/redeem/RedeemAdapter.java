package com.zalvevel.redeem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevel.ImageLoader;
import com.zalvevel.R;

import java.util.ArrayList;

/**
 * Rows of the reward store (name, description, cost) and of the redeemed rewards (name,
 * description, value).
 */
class RedeemAdapter extends ArrayAdapter<RedeemHandler> {

	private final ImageLoader imageLoader;

	public RedeemAdapter(Context context, int layout, ArrayList<RedeemHandler> list) {
		super(context, layout, list);
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any operation other than "store", including "history" or an empty one, gets the value
		// line.
		RedeemHandler reward = getItem(position);
		// The store shows what a reward costs, the history what it was worth.
		String price = reward.getOperation().equals("store") ? "Cost : " + reward.getreward_cost() + "MP"
				: "Value : $" + reward.getreward_value();
		return row(convertView, parent, imageLoader, reward.getreward_name(), reward.getdescription(), price,
				reward.getimageurl());
	}

	/**
	 * A row of layout missionsadapter: a title, two lines under it (the mission lists leave them hidden)
	 * and the image loaded from its URL, if there is one.
	 */
	static View row(View convertView, ViewGroup parent, ImageLoader imageLoader, String title, String second,
			String third, String image) {
		// A recycled row is reused; inflating happens only when none is handed over.
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.missionsadapter, parent, false);
		((TextView) convertView.findViewById(R.id.mission_items_name)).setText(title);
		TextView secondLine = (TextView) convertView.findViewById(R.id.textView2);
		TextView thirdLine = (TextView) convertView.findViewById(R.id.textView3);
		secondLine.setText(second);
		thirdLine.setText(third);
		// Both lines are made visible on every bind because the layout is shared with the mission
		// lists, which leave them hidden.
		secondLine.setVisibility(View.VISIBLE);
		thirdLine.setVisibility(View.VISIBLE);
		// image must not be null. An empty URL loads nothing and leaves the ImageView as it is.
		// Only spaces are escaped, e.g. "a b.png" becomes "a%20b.png".
		if (!image.equals(""))
			imageLoader.DisplayImage(image.replaceAll(" ", "%20"), (ImageView) convertView.findViewById(R.id.imageView1));
		return convertView;
	}
}
