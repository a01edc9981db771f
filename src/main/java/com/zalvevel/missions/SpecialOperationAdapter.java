/*
 * Turns SpecialOperationHandler items into list rows, inflating the constructor's layout id and
 * filling its mission_items_name text with each item's mission name.
 */
package com.zalvevel.missions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvevel.R;

import java.util.ArrayList;

/**
 * Rows of a mission list: each shows the mission name on the given row layout.
 */
public class SpecialOperationAdapter extends ArrayAdapter<SpecialOperationHandler> {

	private int layout;

	public SpecialOperationAdapter(Context context, int layout, ArrayList<SpecialOperationHandler> list) {
		super(context, layout, list);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled row gets its name overwritten, so it never
		// shows the previous item.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.mission_items_name);
		name.setText(getItem(position).getmission_name());
		return convertView;
	}
}
