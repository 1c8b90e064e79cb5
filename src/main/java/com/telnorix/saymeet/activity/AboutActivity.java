/*
 * Shows the about screen with the version text from Contants.versionOld, a back button and a link
 * that opens the site in a browser. Both onCreate and onStart check Contants.userID. When it is
 * null, onCreate leaves the views unwired, and onStart sends the user to SplashActivity and
 * finishes this screen.
 */
package com.telnorix.saymeet.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

/**
 * 关于界面
 *
 *
 */
public class AboutActivity extends Activity {
    private Button backButton;
    private TextView version;
    private TextView aboutUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_acitivty);
        // With no user id nothing is wired up; onStart runs right after and redirects.
        if (Contants.userID != null) {
            String title = getResources().getString(R.string.setus);
            version = (TextView) findViewById(R.id.about_version);
            backButton = (Button) findViewById(R.id.bt_back_mean);
            aboutUs = (TextView) findViewById(R.id.tv_back_title);
            aboutUs.setText(title);
            version.setText(Contants.versionOld);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AboutActivity.this.finish();
                }
            });

            findViewById(R.id.tv_www).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl();
                }
            });
        }
    }

    private void openUrl() {
        Uri u = Uri.parse("http://www.chatsite.example");
        // The ACTION_VIEW intent goes to whichever app handles http links; startActivity throws
        // ActivityNotFoundException if none is installed.
        Intent it = new Intent(Intent.ACTION_VIEW, u);
        startActivity(it);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This repeats on every return to the screen, so a cleared login also sends the user back
        // to SplashActivity.
        if (Contants.userID == null) {
            Intent intent = new Intent(AboutActivity.this, SplashActivity.class);
            startActivity(intent);
            AboutActivity.this.finish();
        }
    }

}
