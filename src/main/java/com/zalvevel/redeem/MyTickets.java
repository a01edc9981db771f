/*
 * Lists the current user's raffle tickets. onActivityCreated builds the views, shows the stored
 * points, and starts a GetMyRafflesAsyncTask with this fragment, a progress dialog, the stored
 * user id, the device id and the tag "MyTickets". onResumegetMyRaffles then either shows a failure
 * message in a dialog or fills the list with every ticket string from the handlers.
 * onResumebuyTickets only shows its message.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevel.AllBaseFragment;
import com.zalvevel.Constant;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

import java.util.ArrayList;

public class MyTickets extends AllBaseFragment implements View.OnClickListener {

    private ListView listView;
    private Button back;
    private TextView buyHeader, points;
    MyRafflesHandler myrafflesHandler;
    ArrayList<MyRafflesHandler> myraffleshandlerList;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.buytickets, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView needs getView, so it runs here, after onCreateView has returned the inflated
        // layout.
        super.onActivityCreated(savedInstanceState);
        initView();

    }

    private void initView() {
        listView = (ListView) getView().findViewById(R.id.buytickets_listView);

        back = (Button) getView().findViewById(R.id.buy_back);
        buyHeader = (TextView) getView().findViewById(R.id.buytickets_topbar_text);
        points = (TextView) getView().findViewById(R.id.specialop_topbar_points);
        progressDialog = new ProgressDialog(getActivity());
        back.setOnClickListener(this);
        buyHeader.setText("My Tickets");
        // Points come from preferences and show "0" when none are stored.
        points.setText(PreferenceConnector.readString(getActivity(), "POINTS", "0"));
        setFont(buyHeader);
        setFont(points);
       
		// When no user id is stored, an empty one is passed on as is.
		String userId = PreferenceConnector.readString(getActivity(), "USER_ID", "");
  
		new GetMyRafflesAsyncTask(MyTickets.this, progressDialog, userId,
				Constant.deviceId, "MyTickets").execute();
    }

	private void setFont(TextView textView) {
		Typeface typeFace = Typeface.createFromAsset(getActivity()
				.getAssets(), "BRLNSDB_1.TTF");
		textView.setTypeface(typeFace);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_back:
                goBack();
                break;
            default:
                break;
        }
    }

    private void goBack() {
        getActivity().onBackPressed();
    }
    
    /** AsyncTask ResumeMethod of getMyRaffles **/
    void onResumegetMyRaffles (
			String message, String status, ArrayList<MyRafflesHandler> myraffleshandlerList, MyRafflesHandler myrafflesHandler)
	{	
    	// status must not be null. Only the exact string "Failure" takes this branch, so an empty
    	// or any other status is treated as success and needs a non-null handler list.
    	if(status.equals("Failure"))
		{
			AlertDialog ad = new AlertDialog.Builder(getActivity())
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	dialog.dismiss();
			    }
			}).create();	
			ad.setMessage(message);
			ad.show();
		}
    	else
		{
    		
    		ArrayList<String> availableTickets= new ArrayList<String>();
            
      	  
      	  // Tickets of all handlers are flattened in order, e.g. handlers holding [A1, A2] and
      	  // [B1] give the rows A1, A2, B1. An empty list gives an empty ListView.
      	  for (int i = 0; i < myraffleshandlerList.size(); i++) 
      	  {
      		  MyRafflesHandler myRaffles = myraffleshandlerList.get(i);
      		  availableTickets.addAll(myRaffles.getinner_reffle_ticket());
      	  }             
         
            // A new adapter replaces any earlier one each time results arrive.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
            android.R.layout.simple_list_item_1, availableTickets);
            
            /*
             * Assign adapter to ListView
             */
            listView.setAdapter(adapter); 
            
		}
		
    }
  
 
    
    /** AsyncTask ResumeMethod of buyRaffleTicket **/
    public void onResumebuyTickets(String message, String status){
            // The status is not consulted; every result is shown as a dialog whose single Ok
            // button just dismisses it.
            AlertDialog ad = new AlertDialog.Builder(getActivity())
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                        }
                    }).create();	
            ad.setMessage(message);
            ad.show();        
    }
}
