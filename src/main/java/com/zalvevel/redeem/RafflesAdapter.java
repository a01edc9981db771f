/*
 * Shows raffles as list rows by handing each item's name, entry count, prize value line and image
 * URL to RedeemAdapter.row, the row builder that the reward lists use as well.
 */
package com.zalvevel.redeem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvevel.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the raffle list: name, the user's and all entries, prize value.
 */
class RafflesAdapter extends ArrayAdapter<RafflesHandler> {

	private final ImageLoader imageLoader;

	public RafflesAdapter(Context context, int layout, ArrayList<RafflesHandler> list) {
		super(context, layout, list);
		// One loader per adapter loads the images of all its rows.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RafflesHandler raffle = getItem(position);
		return RedeemAdapter.row(convertView, parent, imageLoader, raffle.getraffle_name(), raffle.getraffle_count(),
				"Prize Value : $" + raffle.getprize_value(), raffle.getreffleimage());
	}
}
