/*
 * Binds gift cards to list rows, reusing recycled rows through a ViewHolder. getView fills in the
 * merchant name and the card value to two decimals. It also shows a point cost derived from the
 * CONVERSION preference and loads the cover image through ImageLoader. When operation is anything
 * but "store", the purchase icon and the cost are hidden.
 */
package com.zalvevel.redeem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevel.ImageLoader;
import com.zalvevel.PreferenceConnector;
import com.zalvevel.R;

import java.util.ArrayList;

class GyftAdapter extends ArrayAdapter<GyftHandler> {

    Context context;
    /**
     * getView reads rows from this copy, not from the list that ArrayAdapter was given.
     */
    ArrayList<GyftHandler> gyfthandlerList = new ArrayList<GyftHandler>();
    String operation;
	ImageLoader imageLoader;
	/**
	 * Overwritten by every getView call, so they hold only the last bound row's values.
	 */
	float cardValue;
	int costPoints;
    
    public GyftAdapter(Context context, int textViewResourceId, ArrayList<GyftHandler> cards, String operation)
     {
     	super(context, textViewResourceId, cards);
     	gyfthandlerList.addAll(cards);
     	this.context = context;
     	this.operation = operation;
     	imageLoader = new ImageLoader(context);
     }
    
    /** Holds child views for one row. */
    private class ViewHolder 
    {
        TextView merchant_name;
        TextView opening_balance;
        TextView cost;
        ImageView image;
        ImageView purchase;
    }
    
    
    
    @Override
     public View getView(int position, View convertView, ViewGroup parent)  
      {
    	
    		
    		
    	 	ViewHolder holder = null;
         // Child views are looked up only when a row is inflated; a recycled row returns its
         // ViewHolder from the tag.
         if (convertView == null) 
          {
             final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             convertView = inflater.inflate(R.layout.gyft_itemadapter, null);
             
             holder = new ViewHolder();
             holder.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);
             holder.opening_balance = (TextView) convertView.findViewById(R.id.opening_balance);
             holder.cost = (TextView) convertView.findViewById(R.id.cost);
             holder.image = (ImageView) convertView.findViewById(R.id.cardImage);
             holder.purchase = (ImageView) convertView.findViewById(R.id.purchase);
             
             convertView.setTag(holder);
 
          } 
         else 
             holder = (ViewHolder) convertView.getTag();
         
           final GyftHandler gyftHandler = gyfthandlerList.get(position);
         
           
           
           holder.merchant_name.setText(gyftHandler.getmerchant_name());
           
           
          // USD gets a dollar sign and any other code is prefixed as is: an opening_balance of
          // "25" in USD shows "Value : $25.00".
          if(gyftHandler.getcard_currency_code().equals("USD"))
        	  	holder.opening_balance.setText("Value : $" + String.format("%.2f",Float.parseFloat(gyftHandler.getopening_balance())));
           else
        	   holder.opening_balance.setText("Value : " + gyftHandler.getcard_currency_code() + String.format("%.2f",Float.parseFloat(gyftHandler.getopening_balance())));
           
   	   		cardValue = Float.valueOf(gyftHandler.getopening_balance());
   	   		// Card value times CONVERSION (default 100), truncated toward zero: 25.5 at 100 gives
   	   		// 2550 MP.
   	   		costPoints = (int)(cardValue * Integer.parseInt(PreferenceConnector.readString(context, "CONVERSION", "100")));
   	   		holder.cost.setText("Cost : " + String.valueOf(costPoints) + "MP");
         
           if(!gyftHandler.getcover_image_url_hd().equals("")){
	           // Spaces become %20 before loading; an empty URL loads nothing.
	           if(gyftHandler.getcover_image_url_hd().contains(" ")){
	        	   imageLoader.DisplayImage(gyftHandler.getcover_image_url_hd().replaceAll(" ", "%20"), holder.image);
	           }else{
	        	   imageLoader.DisplayImage(gyftHandler.getcover_image_url_hd(), holder.image);
	           }
           }
           // operation is fixed per adapter, so every row is treated alike.
           if(!operation.equals("store")){
        	   holder.purchase.setVisibility(View.GONE);
        	   holder.cost.setVisibility(View.GONE);
           }
          
         
         return convertView;
         
     }
    
}
