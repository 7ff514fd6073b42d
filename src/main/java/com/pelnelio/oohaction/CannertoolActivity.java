/*
 * Shows the tool menu in portrait with no title bar. The back button closes this screen, and
 * tapping the first tool row starts the camera screen on top of it.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Tool screen of taking part: the camera tool opens the camera screen.
 */
public class CannertoolActivity extends Activity {

	private Button m_back;
	private RelativeLayout m_tools1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.cannertoolsview);
		
		m_back = (Button) findViewById(R.id.top_cannertool_left);
		m_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		m_tools1 = (RelativeLayout) findViewById(R.id.tools1_layout);
		m_tools1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No extras are sent, because the camera screen needs nothing from this one.
				Intent seta = new Intent(CannertoolActivity.this, CannerviewActivity.class);
				startActivity(seta);
			}
		});
	}
}
