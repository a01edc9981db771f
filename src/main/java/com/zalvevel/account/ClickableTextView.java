package com.zalvevel.account;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * TextView whose text can carry clickable words, each with its own ClickableSpan.
 */
public class ClickableTextView extends TextView {

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A word (or phrase) of the text and the span that handles a click on it.
	 */
	public static class ClickableWord {
		private String word;
		private ClickableSpan clickableSpan;

		public ClickableWord(String word, ClickableSpan clickableSpan) {
			this.word = word;
			this.clickableSpan = clickableSpan;
		}
	}

	/**
	 * Sets the text and makes each listed word clickable where it first appears; a word not found
	 * in the text stays plain.
	 */
	public void setTextWithClickableWords(String text, List<ClickableWord> clickableWords) {
		SpannableString spannable = new SpannableString(text);
		for (ClickableWord clickableWord : clickableWords) {
			int start = text.indexOf(clickableWord.word);
			if (start >= 0) {
				// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the word out of its
				// span.
				spannable.setSpan(clickableWord.clickableSpan, start,
						start + clickableWord.word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(spannable);
		// Without LinkMovementMethod the ClickableSpans never receive taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
