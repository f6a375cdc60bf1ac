/*
 * Acts as a pass-through after login: it opens the installer main menu, forwards the
 * LoginAPIStatus extra it was started with, and closes itself without showing any layout.
 */
package com.welvavex.oculus.fieldmaster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavex.fsm.fieldmaster.service.ApplicationContextProvider;
import com.welvavex.fsm.fieldmaster.service.common.ObscuredSharedPreferences;
import com.welvavex.fsm.installer.activity.MainmenuActivity;

public class PostLoginActivity extends AppCompatActivity {
    SharedPreferences pref = new ObscuredSharedPreferences(ApplicationContextProvider.getContext(),
            PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext()));
    SharedPreferences.Editor editor = pref.edit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(PostLoginActivity.this,MainmenuActivity.class);
        // If the starting intent has no LoginAPIStatus extra, null is forwarded under the same
        // key.
        intent.putExtra("LoginAPIStatus",getIntent().getStringExtra("LoginAPIStatus"));
        // Finishing removes this activity from the back stack, so pressing Back on the main menu
        // does not return here. Starting the next activity afterwards still works, because finish
        // only marks the activity for closing.
        finish();
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
