package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telnorix.saymeet.R;

/**
 * Builds one HTML string from two headings and nine item strings taken from resources, and renders
 * it in a single TextView. The second heading is bold, and each item sits on its own line after a
 * bullet.
 */
public class JyaqActivity extends Activity {

	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jyaq);
		
		textView = (TextView) findViewById(R.id.jyaq_text);
		
		// Indentation comes from &nbsp; and the bullet character. The resource strings are
		// inserted into the markup unescaped, so a '<' or '&' in a translation is parsed as HTML.
		String str = "<div style='font-size:16px'><label>&nbsp;&nbsp;&nbsp;&nbsp;" + getResources().getString(R.string.jyaq_title) + "</label></div>" +				
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context1) + "</label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context2) + "</label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context3) + "</label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context4) + "</label></div>" +
							
				"<div><label><b>" + getResources().getString(R.string.jyaq_title1) + "</b></label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context6) + "</label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context7) + "</label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context8) + "</label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context9) + "</label></div>" +
				"<div style='padding-left: 30px;text-indent: 0'><label>&nbsp;&nbsp;▪" + getResources().getString(R.string.jyaq_context10) + "</label></div>";

		// Html.fromHtml supports only a limited set of tags and styles, so the padding and
		// font-size styles may not show, while the &nbsp; runs and bullets still indent each line.
		textView.setText(Html.fromHtml(str));
	}
}
