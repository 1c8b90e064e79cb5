/*
 * Account settings screen with entries for changing the password and switching account. It
 * registers itself in Contants.activityList so that a later logout or password change closes it
 * too. Switching account finishes every listed activity, sets userID to "" and opens WelActivity
 * through openActivity with note 0.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

public class AccountActivity extends BaseActivity {
    public Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // As in the other screens, a null user id skips setup and onStart redirects.
        if (Contants.userID != null) {

            TextView titleBarTitle = (TextView) findViewById(R.id.tv_back_title);
            titleBarTitle.setText("Account");

            // Registration happens only when a user is logged in.
            Contants.activityList.add(activity);

            findViewById(R.id.rl_alter_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AlertPwdActivity.class);
                    startActivity(intent);
                }
            });

            findViewById(R.id.tv_alter_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This also finishes this screen, but finish only schedules the close, so the
                    // lines below still run and start WelActivity.
                    for (Activity activity : Contants.activityList) {
                        activity.finish();
                    }
                    // Setting "" rather than null means the onStart null checks elsewhere do not
                    // send the user to SplashActivity.
                    Contants.userID = "";
                    openActivity(AccountActivity.this, WelActivity.class, 0);
                }
            });

            findViewById(R.id.bt_back_mean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Contants.userID == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            AccountActivity.this.finish();
        }
    }
}
