package com.welvavex.fsm.installer.activity;

import com.welvavex.fsm.installereu.R;

/**
 * What to check when the vehicle data test fails; otherwise as IgnitionFailActivity.
 */
public class VDFailureActivity extends IgnitionFailActivity {
    @Override
    protected int getAdviceTitle() {
        return R.string.vd_fail_title;
    }

    @Override
    protected int getAdviceText() {
        return R.string.vd_fail_text;
    }
}
