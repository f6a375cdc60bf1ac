/*
 * Bare activity: onCreate only calls the superclass and sets no layout.
 */
package com.welvavex.fsm.installer.activity;

import android.app.Activity;
import android.os.Bundle;

public class BarcodeCaptureActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		}
	}
