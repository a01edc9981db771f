package com.zalvevel.accomplishments;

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
import java.util.List;

/*
 * This AccomplishmentAdapter class is for adding items to the accomplishments list view.
 */

class AccomplishmentAdapter extends ArrayAdapter<AccomplishmentItem> {

	/**
	 * getView reads rows from this copy of the list. addItem and addItems append to it and to the
	 * base adapter's list, whose add notifies the list view.
	 */
	ArrayList<AccomplishmentItem> accomplishmentItemList = new ArrayList<AccomplishmentItem>();
	Context context;
	ImageLoader imageLoader;

	public AccomplishmentAdapter(Context context, int textViewResourceId,
			ArrayList<AccomplishmentItem> items) {
		super(context, textViewResourceId, items);
		accomplishmentItemList.addAll(items);
		this.context = context;
		imageLoader = new ImageLoader(context);

	}

	public void addItem(AccomplishmentItem item) {
		accomplishmentItemList.add(item);
		add(item);
	}

	public void addItems(List<AccomplishmentItem> items) {
		accomplishmentItemList.addAll(items);
		addAll(items);
	}

	/**
	 * Rows are recycled: a new row is inflated only when convertView is null, otherwise the holder
	 * stored in its tag is reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.accomlpishment_itemadapter,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textView1);
			holder.description = (TextView) convertView.findViewById(R.id.textView2);
			holder.result = (TextView) convertView.findViewById(R.id.textView3);
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.adapterArrow = (ImageView) convertView
					.findViewById(R.id.adapter_arrow);
			// The arrow is hidden once, when the row is inflated, so reused rows keep it hidden.
			holder.adapterArrow.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccomplishmentItem accItem = accomplishmentItemList.get(position);
		holder.name.setText(accItem.getaccomplishment_name());

		// "unknown" marks a missing description, and then the text is cleared.
		if (!accItem.getdescription().equals("unknown"))
			holder.description.setText(accItem.getdescription());
		else
			holder.description.setText("");

		if (accItem.getaccomplishment_reward_type().equals("bonus")) {
			holder.result.setText("Bonus Reward");
		} else {

			String amount = null;

			// The cost is shown first. The value is used when the cost is "unknown" or blank. For
			// example, cost "" and value "50" give "Completed! - 50MP".
			if (accItem.getaccomplishment_cost().equals("unknown")
					|| accItem.getaccomplishment_cost().trim().isEmpty())
				amount = accItem.getaccomplishment_value();
			else
				amount = accItem.getaccomplishment_cost();

			holder.result.setText("Completed! - " + amount + "MP");
		}

		// An image is loaded only when the URL is neither "unknown" nor blank; otherwise the row
		// shows none.
		if (!accItem.getimageurl().equals("unknown")
				&& !accItem.getimageurl().trim().isEmpty()) {
			// Spaces are encoded as %20 so the URL can be requested.
			imageLoader.DisplayImage(accItem.getimageurl().replaceAll(" ",
					"%20"), holder.image);
		} else {
			holder.image.setImageDrawable(null);
		}

		return convertView;
	}

	private class ViewHolder {

		TextView name, description, result;
		ImageView image;
		ImageView adapterArrow;
	}
}
