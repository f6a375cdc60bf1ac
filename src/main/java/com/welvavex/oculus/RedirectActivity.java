package com.welvavex.oculus;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.log4j.Logger;

/**
 * During authorization, it is redirecting to this activity.
 * Use this activity to redirect to SSOActivity and perform further actions.
 */

public class RedirectActivity extends AppCompatActivity {

    private static final Logger mLogger = Logger.getLogger(RedirectActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.info("onCreate loaded");
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_sso", "layout", getPackageName()));
        Intent intent = new Intent(this, SSOActivity.class);
        intent.setData(getIntent().getData());
        // CLEAR_TOP with SINGLE_TOP hands the redirect data to an existing SSOActivity through
        // onNewIntent instead of stacking a new one; finishing drops this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
