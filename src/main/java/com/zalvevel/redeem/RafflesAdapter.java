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
 * Rows of the raffle list: name, the user's and all entries, prize value.
 */
class RafflesAdapter extends ArrayAdapter<RafflesHandler> {

	Context context;
	ArrayList<RafflesHandler> raffleshandlerList = new ArrayList<RafflesHandler>();
	ImageLoader imageLoader;

	public RafflesAdapter(Context context, int textViewResourceId, ArrayList<RafflesHandler> UsersList) {
		super(context, textViewResourceId, UsersList);
		raffleshandlerList.addAll(UsersList);
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	/** Holds child views for one row. */
	private class ViewHolder {
		TextView name;
		TextView count;
		TextView prize;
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
			holder.count = (TextView) convertView.findViewById(R.id.textView2);
			holder.prize = (TextView) convertView.findViewById(R.id.textView3);
			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			// The row layout is shared with the mission lists, which leave these two hidden.
			holder.count.setVisibility(View.VISIBLE);
			holder.prize.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		RafflesHandler rafflesHandler = raffleshandlerList.get(position);
		holder.name.setText(rafflesHandler.getraffle_name());
		holder.count.setText(rafflesHandler.getraffle_count());
		holder.prize.setText("Prize Value : $" + rafflesHandler.getprize_value());

		if (!rafflesHandler.getreffleimagel().equals(""))
			imageLoader.DisplayImage(rafflesHandler.getreffleimagel().replaceAll(" ", "%20"), holder.image);

		return convertView;
	}
}
