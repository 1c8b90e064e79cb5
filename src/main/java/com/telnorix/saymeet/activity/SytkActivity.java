/*
 * Shows the terms text. onCreate builds one HTML string from the sytk_title and sytk_context
 * string resources and hands it to a TextView through Html.fromHtml. Headings are wrapped in bold
 * tags and each body paragraph sits in its own div, so every title and its text render as separate
 * blocks.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telnorix.saymeet.R;

public class SytkActivity extends Activity {
	/**
	 * Holds the one text view that receives the rendered terms; it is set once in onCreate.
	 */
	private TextView textView;
	/**
	 * The whole page is built on each creation, and the text is read from resources every time, so
	 * it follows the current locale.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, or the lookup finds no view.
		setContentView(R.layout.activity_sytk);
		textView = (TextView) findViewById(R.id.sytk_text);

		// The order of concatenation sets the display order: an intro, then numbered sections 1 to
		// 11, where section 6 has sub-items a to c in indented blocks. Each resource is inserted
		// unescaped, so any '<' or '&' in a translation is read as markup. Runs of &nbsp; provide
		// the visible indent because non-breaking spaces are not collapsed.
		String str = ""
				+ "<div style='font-size:16px'><label lang='terms_0'>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_title)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title1)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context1)
				+ "</label></div>" 
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title2)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context2)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title3)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context3)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title4)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context4)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title5)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context5)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title6)
				+ "</b></label></div>"
				+ "<div style='padding-left: 30px'>&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_title6_a)
				+ "<label lang='terms_70'></label></div>"
				+ "<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context6_a)
				+ "</label></div>"
				+ "<div style='padding-left: 30px'><label>&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_title6_b)
				+ "</label></div>"
				+ "<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context6_b)
				+ "</label></div>"
				+ "<div style='padding-left: 30px'><label>&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_title6_c)
				+ "</label></div>"
				+ "<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context6_c)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title7)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context7)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title8)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context8)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title9)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context9)
				+ "</label></div>"
				+ "<div><label><b>"
				+ getResources().getString(R.string.sytk_title10)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context10)
				+ "</label></div>"
				+ "" + "<div><label><b>" 
				+ getResources().getString(R.string.sytk_title11)
				+ "</b></label></div><div><label>&nbsp;&nbsp;&nbsp;&nbsp;"
				+ getResources().getString(R.string.sytk_context11)
				+ "</label></div>";
		// Html.fromHtml turns the markup into styled text: the b tags become bold spans and each
		// div starts a new block. Tags it does not handle, such as label, are dropped and only
		// their text is kept, so the lang attributes have no visible effect.
		textView.setText(Html.fromHtml(str));
	}
}
