/*
 * Shows one of two web pages in a fragment, chosen by the "title" argument, under a header and
 * beside a back button. onCreateView inflates the layout, reads the title, loads the matching page
 * and styles the header; the back button passes control to the activity's own back handling.
 */
package com.zalvevel.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevel.R;

public class TermsPrivacy  extends Fragment implements View.OnClickListener{
    private TextView header;
    private WebView webView;
    private Button back;
    private String title = "";
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.termsprivacy, container, false);
		
        header = (TextView) view.findViewById(R.id.termsprivacy_topbar_text);
        webView = (WebView) view.findViewById(R.id.termsprivacy_webView);
        back = (Button) view.findViewById(R.id.termsprivacy_back);
        back.setOnClickListener(this);
        
        Bundle bundle = this.getArguments();
        
        if(bundle!=null){
        	title = bundle.getString("title");
        }
        
        // Titles must match exactly; any other title leaves the header and web view as the layout
        // defines them.
        if (title.equals("Terms and Conditions")) {
            header.setText("Terms and Conditions");
            webView.loadUrl("http://www.sample-site.example/?page_id=67");
        } else if (title.equals("Privacy Policy")) {
            header.setText("Privacy Policy");
            webView.loadUrl("http://www.sample-site.example/?page_id=70");
        }
        setFont(header);
        
		return view;
	}
	
	/**
	 * Loads the typeface from the app's assets on each call; this needs the fragment attached,
	 * since getActivity supplies the assets.
	 */
	private void setFont(TextView textView) {
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"BRLNSDB_1.TTF");
		textView.setTypeface(font);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.termsprivacy_back)
			goBack();
		
	}
	
	/**
	 * Delegates to the activity, so its back stack decides which screen appears next.
	 */
	private void goBack(){
		getActivity().onBackPressed();
	}
}
