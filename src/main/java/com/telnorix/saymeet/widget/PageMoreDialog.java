/*
 * Shows a small menu screen and records the tapped choice as 1, 2 or 3 in the static
 * Contants.noteDialogSelect, then finishes, so the caller reads that field once this screen is
 * gone. The "note" extra decides the layout, and only 100 keeps all options. When Contants.iconTag
 * is 1, cancel and back run logout. When iconTag is 0, a touch that no view consumes closes the
 * menu.
 */
package com.telnorix.saymeet.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;
import com.telnorix.saymeet.activity.WelActivity;

public class PageMoreDialog extends Activity implements View.OnClickListener {

	private TextView ablum;
	private TextView jubao;
	private TextView zuzhi;
	private TextView cancle;
	private View line;
	private String id;
	private static final int OTHER_PAGE = 100;
	private static final int SELF_PAGE = 200;
	private int page;
	private int note;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_more_dialog);
		note = this.getIntent().getIntExtra("note", 0);
		ablum = (TextView) findViewById(R.id.tv_dialog_album);
		jubao = (TextView) findViewById(R.id.tv_dialog_jubao);
		zuzhi = (TextView) findViewById(R.id.tv_dialog_zuzhi);
		cancle = (TextView) findViewById(R.id.tv_dialog_cancel);
		line = findViewById(R.id.page_more_line);
		// A missing extra reads as 0, so any value but 100 hides the third option and its divider
		// and relabels the first two with the album and camera strings.
		if(note!=OTHER_PAGE){
			zuzhi.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			ablum.setText(R.string.registAlbum);
			jubao.setText(R.string.registcamera);
		}
		ablum.setOnClickListener(this);
		jubao.setOnClickListener(this);
		zuzhi.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_album:
			Contants.noteDialogSelect = 1;
			break;
		case R.id.tv_dialog_jubao:
			Contants.noteDialogSelect = 2;
			break;
		case R.id.tv_dialog_zuzhi:
			Contants.noteDialogSelect = 3;
			break;
		// Cancel writes no choice, so Contants.noteDialogSelect keeps whatever value it held
		// before this menu opened.
		case R.id.tv_dialog_cancel:
			if(Contants.iconTag == 1){
				logout();
			}
			break;
		}
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(Contants.iconTag ==0) finish();
		return true;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(Contants.iconTag == 1){
			logout();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With iconTag 1 the back key is swallowed here. Any other key, or back while iconTag is
		// not 1, finishes the menu and returns false.
		if( keyCode == KeyEvent.KEYCODE_BACK && Contants.iconTag == 1){
			return true;
		}
		this.finish();
		return false;
	}
	/**
	 * Finishes every activity in Contants.activityList, raises Contants.isFinish, starts
	 * WelActivity and then closes this menu itself.
	 */
	public void logout(){
		for (Activity activity : Contants.activityList) {
			activity.finish();
		}
		Contants.isFinish = true;
		Intent intent = new Intent(this,WelActivity.class);
		startActivity(intent);
		finish();
	}
}
