/*
 * Fills the about screen's title with the version string and, when MelridexConst.INFO_VISIBLE is
 * off, hides the agreement link and the player sections; tapping the link opens
 * CloudAgreementActivity.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.simiyunjsdx.R;

public class CloudAboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_about_layout);

		String aboutTitle = getResources().getString(R.string.about_title);
		// about_title is used as a format pattern, so it needs one placeholder to receive the
		// version string.
		String content = String.format(aboutTitle, getResources().getString(R.string.version));
		TextView ver = ((TextView)findViewById(R.id.lw_about_title_tv));
		ver.setText(content);

		TextView agreement = (TextView)findViewById(R.id.lw_agreement);
		if (!MelridexConst.INFO_VISIBLE) {
			agreement.setVisibility(View.GONE);
			findViewById(R.id.player_head).setVisibility(View.GONE);
			findViewById(R.id.player_info).setVisibility(View.GONE);
		}
		// The listener is attached even when the link is hidden; a GONE view takes no taps.
		agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itShare = new Intent(CloudAboutActivity.this, CloudAgreementActivity.class);
                startActivity(itShare);
            }
        });
	}
}
