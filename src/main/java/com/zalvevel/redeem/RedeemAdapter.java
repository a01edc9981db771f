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

	Context context;
	ArrayList<RedeemHandler> redeemhandlerList = new ArrayList<RedeemHandler>();
	ImageLoader imageLoader;

	public RedeemAdapter(Context context, int textViewResourceId, ArrayList<RedeemHandler> UsersList) {
		super(context, textViewResourceId, UsersList);
		redeemhandlerList.addAll(UsersList);
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	/** Holds child views for one row. */
	private class ViewHolder {
		TextView name;
		TextView description;
		TextView cost;
		ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.missionsadapter, null);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.mission_items_name);
			holder.description = (TextView) convertView.findViewById(R.id.textView2);
			holder.cost = (TextView) convertView.findViewById(R.id.textView3);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			// The row layout is shared with the mission lists, which leave these two hidden.
			holder.description.setVisibility(View.VISIBLE);
			holder.cost.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		RedeemHandler redeemHandler = redeemhandlerList.get(position);
		holder.name.setText(redeemHandler.getreward_name());
		holder.description.setText(redeemHandler.getdescription());
		// The store shows what a reward costs, the history what it was worth.
		if (redeemHandler.getOperation().equals("store"))
			holder.cost.setText("Cost : " + redeemHandler.getreward_cost() + "MP");
		else
			holder.cost.setText("Value : $" + redeemHandler.getreward_value());

		if (!redeemHandler.getimageurl().equals(""))
			imageLoader.DisplayImage(redeemHandler.getimageurl().replaceAll(" ", "%20"), holder.image);

		return convertView;
	}
}
