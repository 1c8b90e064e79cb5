/*
 * Displays text built from string resources as styled HTML in a single TextView. onCreate
 * concatenates a heading and eight titled sections into one HTML string and passes it through
 * Html.fromHtml.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telnorix.saymeet.R;

public class YszcActivity extends Activity {
    private TextView textView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yszc);
		textView =(TextView) findViewById(R.id.yszc_text);
		 String str=
				"<div style='font-size:16px'><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_title)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title1)+"</b></label></div>"+
				"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context1)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title2)+"</b></label></div>"+
				"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context2)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title3)+"</b></label></div>"+
				"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context3)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title4)+"</b></label></div>"+
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;\u25aa"+getResources().getString(R.string.yszc_context4_a)+"</label></div>"+
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;\u25aa"+getResources().getString(R.string.yszc_context4_b)+"</label></div>"+
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;\u25aa"+getResources().getString(R.string.yszc_context4_c)+"</label></div>"+
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;\u25aa"+getResources().getString(R.string.yszc_context4_d)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title5)+"</b></label></div>"+
				"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context5)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title6)+"</b></label></div>"+
				"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context6)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title7)+"</b></label></div>"+
				"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context7)+"</label></div>"+
				"<div><label><b>"+getResources().getString(R.string.yszc_title8)+"</b></label></div>"+
				"<div><label>&nbsp;&nbsp;&nbsp;&nbsp;"+getResources().getString(R.string.yszc_context8)+"</label></div>";

		 // Html.fromHtml turns the markup into spanned text, so the bold titles render as bold in
		 // the TextView. The resource strings are inserted as is, so any markup inside them is
		 // interpreted as well.
		 textView.setText(Html.fromHtml(str));
	}
}
