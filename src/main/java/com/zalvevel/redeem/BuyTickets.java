/*
 * Shows the raffle tickets that can be bought and buys one after the user confirms. When the
 * activity is created, initView binds the views, shows the stored points and starts
 * BuyRafflesTicketsAsyncTask with this fragment and a shared ProgressDialog.
 * onResumeBuyRafflesTickets fills the parallel name and id lists and the list view. Tapping a row
 * asks for confirmation, and Yes starts BuyTicketsAsyncTask with that row's ticket id. That task
 * reports back through onResumebuyTickets, whose Ok button leaves the screen through the
 * activity's back action.
 */
package com.zalvevel.redeem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevel.AllBaseFragment;
import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;
import com.zalvevel.account.BuyRafflesTicketsAsyncTask;
import com.zalvevel.account.BuyRafflesTicketsHandler;

import java.util.ArrayList;

public class BuyTickets extends AllBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView buyHeader, points;
	private ListView listView;
	private Button back;
	private ArrayList<String> ticketNames = new ArrayList<String>();
	private ArrayList<String> ticketIds = new ArrayList<String>();
	/**
	 * Created once in initView and handed to every task this fragment starts; BuyTicketsAsyncTask
	 * shows it in onPreExecute and dismisses it after its callback.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.buytickets, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, because getView() returns the
		// inflated layout only after onCreateView has returned.
		initView();
	}

	private void initView() {
		listView = (ListView) getView().findViewById(R.id.buytickets_listView);
		back = (Button) getView().findViewById(R.id.buy_back);
		buyHeader = (TextView) getView().findViewById(
				R.id.buytickets_topbar_text);
		points = (TextView) getView().findViewById(
				R.id.specialop_topbar_points);
		progressDialog = new ProgressDialog(getActivity());

		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Shows the stored points string, or "0" when none has been saved. BuyTicketsAsyncTask
		// rewrites this key after a successful purchase, so the new value appears the next time
		// this view is built.
		points.setText(PreferenceConnector.readString(getActivity(), "POINTS", "0")); 
		
		setFont(buyHeader);
		setFont(points);

		BuyRafflesTicketsAsyncTask buyRafflesTicketsAsyncTask = new BuyRafflesTicketsAsyncTask(
				BuyTickets.this, progressDialog);
		buyRafflesTicketsAsyncTask.execute();
	}

	// method to set font
	private void setFont(TextView textView) {
		// A new Typeface is loaded from the asset on each call, so the two labels load it twice.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		textView.setTypeface(tf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// In debug builds the raw ticket id of the tapped row is shown, to check that the row maps
		// to the right id.
		if (Constant.debug)
			Toast.makeText(getActivity(), ticketIds.get(position), Toast.LENGTH_SHORT).show();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		builder.setCancelable(true);
		builder.setMessage(getResources().getString(R.string.purchase_ticket));
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// position indexes ticketIds because the adapter rows come from
						// ticketNames, which is filled in the same order. The user id falls back
						// to an empty string when none is stored.
						BuyTicketsAsyncTask buyTicketsAsyncTask = new BuyTicketsAsyncTask(
								BuyTickets.this, progressDialog,
								ticketIds.get(position), PreferenceConnector.readString(getActivity(), "USER_ID", ""), Constant.deviceId);
						buyTicketsAsyncTask.execute();
					}
				});
		// No only closes the dialog, and nothing is sent.
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// handle back click
		if (v.getId() == R.id.buy_back) {
			goBack();
		}
	}

	private void goBack() {
		getActivity().onBackPressed();
	}

	/**
	 * Shows the message from the purchase task in a dialog; its Ok button leaves this screen and
	 * closes the dialog.
	 */
	public void onResumebuyTickets(String msg, String status) {
		AlertDialog ad = new AlertDialog.Builder(getActivity())
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goBack();
						dialog.dismiss();
					}
				}).create();
		ad.setMessage(msg);
		ad.show();
	};

	/**
	 * Rebuilds both lists from the server result, so the names and ids stay parallel: the row at
	 * position i in the list view buys the ticket id at the same index in ticketIds.
	 */
	public void onResumeBuyRafflesTickets(
			ArrayList<BuyRafflesTicketsHandler> buyRafflesTicketsHandlerList,
			BuyRafflesTicketsHandler buyRafflesTicketsHandler) {
		// Clearing first keeps a repeated call from appending a second copy of the rows.
		ticketNames.clear();
		ticketIds.clear();

		for (int i = 0; i < buyRafflesTicketsHandlerList.size(); i++) {
			BuyRafflesTicketsHandler ticket = buyRafflesTicketsHandlerList
					.get(i);

			ticketNames.add(ticket.getraffle_ticket_name());
			ticketIds.add(ticket.getid());
		}

		// The adapter shows ticketNames, while clicks look up ids in ticketIds by the
		// same position, so the two lists must be filled in the same order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, ticketNames);
		listView.setAdapter(adapter);
	}
}
