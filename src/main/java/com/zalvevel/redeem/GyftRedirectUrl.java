/*
 * Shows a purchased card's page inside a WebView under a title bar, with a back button that defers
 * to the activity's back handling. onCreate reads the title and card url from the fragment
 * arguments. Once the inflated view exists, onActivityCreated wires the views and loads the url.
 * Link clicks stay inside the WebView, and cookies, caches, history, form data and saved passwords
 * are turned off or cleared.
 */
package com.zalvevel.redeem;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevel.AllBaseFragment;
import com.zalvevel.R;

public class GyftRedirectUrl extends AllBaseFragment implements View.OnClickListener {

    /**
     * Argument keys. getArguments must hold both, since a fragment created without arguments fails
     * in onCreate.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CARD_URL = "cardUrl";

    private Button back;
    private TextView buyHeader;
    private WebView cardDetails;
    String cardUrl;
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	cardUrl = getArguments().getString(EXTRA_CARD_URL); 
        title = getArguments().getString(EXTRA_TITLE); 

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gyft_redirecturl, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs getView, so it runs here, after onCreateView has returned the layout.
        initView();

    }

    private void initView() {
        back = (Button) getView().findViewById(R.id.buy_back);
        buyHeader = (TextView)getView().findViewById(R.id.buytickets_topbar_text);
        
        cardDetails = (WebView) getView().findViewById(R.id.cardDetails);
        back.setOnClickListener(this);
        buyHeader.setText(title);
        setFont(buyHeader);
        cardDetails.loadUrl(cardUrl);

        cardDetails.getSettings().setJavaScriptEnabled(true);
        cardDetails.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri)
            {
                // Loading every requested url in the same view and returning true keeps navigation
                // inside this fragment rather than handing it to another app.
                view.loadUrl(uri);
                return true;
            }
        });

        // CookieManager is a process-wide singleton, so this turns cookies off for every WebView
        // in the app, not only this one.
        CookieManager.getInstance().setAcceptCookie(false);
        cardDetails.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        cardDetails.getSettings().setAppCacheEnabled(false);
        cardDetails.clearHistory();
        cardDetails.clearCache(true);
        cardDetails.clearFormData();
        cardDetails.getSettings().setSavePassword(false);
        cardDetails.getSettings().setSaveFormData(false);
      
    }
   
    private void setFont(TextView textView){
		// The font is loaded from the assets again on each call.
		Typeface typeFace=Typeface.createFromAsset(getActivity().getAssets(),"BRLNSDB_1.TTF");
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

}
