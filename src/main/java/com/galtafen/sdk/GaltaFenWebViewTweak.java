package com.galtafen.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.regex.Matcher;

/**
 * Sets up a WebView for offer-wall pages: progress bar, links and internal commands.
 */
final class GaltaFenWebViewTweak {
	private static final String TAG = GaltaFenConfig.LOG_TAG;

	/** Receives the internal commands (http://$command/) of the pages, e.g. "close". */
	interface CommandListener {
		void onCommand(String command);
	}

	/**
	 * @param client optional client that also gets the page started/finished events
	 * @param listener optional receiver of internal commands
	 * @param scrollbars show the scroll bars (a popup fits its viewport and has none)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	static void tweak(WebView webView, final WebViewClient client, final ProgressBar progressBar,
			final CommandListener listener, final boolean verbose, boolean scrollbars) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(scrollbars);
		webView.setHorizontalScrollBarEnabled(scrollbars);
		// This replaces any client already set; the given client gets only the page started and
		// finished events, not the url decisions.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Commands are matched first, so a command url never loads and never leaves the
				// app; group(1) is the command name.
				Matcher command = GaltaFenConfig.INTERNAL_COMMAND_PATTERN.get().matcher(url);
				if(command.matches()) {
					if(verbose) Log.v(TAG, "Command: " + command.group(1));
					if(listener != null) {
						listener.onCommand(command.group(1));
					}
					return true;
				}
				if(GaltaFenConfig.INTERNAL_URL_PATTERN.get().matcher(url).matches()) {
					// Offer-wall pages stay in this view
					return false;
				}
				// Any url that is neither a command nor an offer-wall page is handed to the
				// system, and returning true keeps this view on its current page.
				if(verbose) Log.v(TAG, "Opening outside: " + url);
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
				if(client != null) client.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// INVISIBLE keeps the bar's space in the layout, so the page does not shift.
				if(progressBar != null) progressBar.setVisibility(View.INVISIBLE);
				if(client != null) client.onPageFinished(view, url);
			}
		});
	}
}
