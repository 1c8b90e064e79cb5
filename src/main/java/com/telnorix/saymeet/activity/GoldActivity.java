/*
 * Shows a conversion-type label picked from the gold string array and lets the user change it
 * through TypeActivity or move on to GiftActivity. Tapping the type row opens TypeActivity with
 * TYPE 1 for a result; the returned CHECK index, or 2 when nothing comes back, selects the entry
 * to display. Without a logged-in user, onCreate skips setup and onStart redirects to
 * SplashActivity.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

/**
 * 点转activity
 */
public class GoldActivity extends Activity {
	
	private Button btn;
	private RelativeLayout rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold);
		if (Contants.userID != null	) {
			((TextView)findViewById(R.id.tv_gold_type)).setText(getContent(2));
			rl = (RelativeLayout) findViewById(R.id.rl_select_gold_type);
			rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					convertMethod();
					
				}
			});
			btn = (Button) findViewById(R.id.btn_gold);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Opens GiftActivity without an ID extra, so gifts there can only be browsed,
					// not sent.
					Intent intent = new Intent(GoldActivity.this,GiftActivity.class);
					startActivity(intent);
					
				}
			});
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		 if (Contants.userID == null) {
	        	 Intent intent=new Intent(this,SplashActivity.class);
	             startActivity(intent);
	             finish();
	        }
	    }
	
	private String getContent(int code) {
		// Indexes R.array.gold directly, so code must lie within the array's bounds; 2 is the
		// default entry.
		String[] strs = getResources().getStringArray(R.array.gold);
		return strs[code];
	}
	protected void convertMethod() {
		Intent intent = new Intent(GoldActivity.this,TypeActivity.class);
		intent.putExtra("TYPE", 1);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Cancelling TypeActivity yields null data, which resets the label to entry 2 rather
			// than keeping the previous choice.
			int code = data.getIntExtra("CHECK",2);
			((TextView)findViewById(R.id.tv_gold_type)).setText(getContent(code));
		}else {
			((TextView)findViewById(R.id.tv_gold_type)).setText(getContent(2));
		}
		
	}
}
