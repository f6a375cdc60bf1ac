package com.welvavex.fsm.installer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.apache.log4j.Logger;

/**
 * Scans the sensor's serial number with the barcode scanner app and returns it as "scan_result"
 * with RESULT_OK. A cancelled scan, or no scanner app, returns RESULT_CANCELED.
 */
public class ScanDeviceActivity extends AppCompatActivity {
    Logger mLog = Logger.getLogger(ScanDeviceActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AlertDialog installScanner = new IntentIntegrator(this).initiateScan();
            // Without a scanner app the integrator offers to install one; either answer ends here.
            if (installScanner != null) {
                installScanner.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            mLog.info(String.format("ScanDeviceActivity:: scanned %s", result.getContents()));
            setResult(RESULT_OK, new Intent().putExtra("scan_result", result.getContents()));
        }
        finish();
    }
}
