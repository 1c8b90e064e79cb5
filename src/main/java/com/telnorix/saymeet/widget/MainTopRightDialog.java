/*
 * Shows the gift category layout as an activity and hands the picked category back to the activity
 * that started it. All six category rows share the same click handling. It maps the row's id to an
 * index from 0 to 5 and a string resource id, puts both in the result Intent as SELECT and Name,
 * sets RESULT_OK and finishes. A touch that reaches the activity itself finishes it without
 * setting a result.
 */
package com.telnorix.saymeet.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.telnorix.saymeet.R;

public class MainTopRightDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_popu);
        findViewById(R.id.ll_gift_all).setOnClickListener(new MyOnClickListener());
        findViewById(R.id.ll_gift_birthday).setOnClickListener(new MyOnClickListener());
        findViewById(R.id.ll_gift_festival).setOnClickListener(new MyOnClickListener());
        findViewById(R.id.ll_gift_friend).setOnClickListener(new MyOnClickListener());
        findViewById(R.id.ll_gift_funny).setOnClickListener(new MyOnClickListener());
        findViewById(R.id.ll_gift_love).setOnClickListener(new MyOnClickListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No result is set here, so the caller receives the default RESULT_CANCELED with no data.
        finish();
        return true;
    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The defaults match the all-gifts row, so an id outside the switch still returns
            // index 0 with the gift string.
            int select = 0;
            int name = R.string.gift;
            switch (v.getId()) {
                case R.id.ll_gift_all:
                    select = 0;
                    name = R.string.gift;
                    break;
                case R.id.ll_gift_birthday:
                    select = 1;
                    name = R.string.gift_type1;
                    break;
                case R.id.ll_gift_friend:
                    select = 2;
                    name = R.string.gift_type2;
                    break;
                case R.id.ll_gift_love:
                    select = 3;
                    name = R.string.gift_type3;
                    break;
                case R.id.ll_gift_festival:
                    select = 4;
                    name = R.string.gift_type4;
                    break;
                case R.id.ll_gift_funny:
                    select = 5;
                    name = R.string.gift_type5;
                    break;

            }
            Intent intent = new Intent();
            intent.putExtra("SELECT", select);
            // Name carries the string resource id as an int rather than the text, so the receiver
            // has to resolve it.
            intent.putExtra("Name", name);
            MainTopRightDialog.this.setResult(RESULT_OK, intent);
            MainTopRightDialog.this.finish();
        }
    }
}
