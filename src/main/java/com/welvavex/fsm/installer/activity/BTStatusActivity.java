/*
 * Activity that sets no layout and only prints its lifecycle to standard output, while a
 * main-thread Handler reposts an empty task every 2000 ms until onDestroy clears it.
 */
package com.welvavex.fsm.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BTStatusActivity extends AppCompatActivity {

    private String displayMessage = "Bluetooth status";
    private TextView textView;
    private int testCnt = 0;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread.
        handler = new Handler();
        // Each run does nothing but schedule itself again 2000 ms later on the main thread.
        // It is removed in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 2000); //Now call the handler again after 2 seconds
            }
        }, 2000);

        System.out.println("BTStatusActivity onCreate");

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (handler != null) {
            // The null token clears every pending callback and message, ending the
            // self-rescheduling loop so it no longer holds this activity once it is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        System.out.println("BTStatusActivity onDestroy");

    }

    @Override
    protected void onStart(){
        super.onStart();

        System.out.println("BTStatusActivity onStart");

    }

    @Override
    protected void onRestart(){
        super.onRestart();

        System.out.println("BTStatusActivity onRestart");

    }

    @Override
    protected void onStop(){
        super.onStop();

        System.out.println("BTStatusActivity onStop");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
