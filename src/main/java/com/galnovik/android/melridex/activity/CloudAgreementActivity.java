/*
 * Shows the static agreement layout and nothing else; CloudAboutActivity opens it from its
 * agreement link.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galnovik.android.simiyunjsdx.R;

public class CloudAgreementActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lw_activity_agreement_layout);
    }
}
