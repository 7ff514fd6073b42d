/*
 * Splash screen that waits two seconds on a background thread and then picks the next screen from
 * a first-run flag in the "oohbailing" preferences. The first launch goes to MainActivity with
 * "myfirst" set to true; later launches go straight to pageMainActivity.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

public class LoadingActivity extends Activity {
	private ImageView m_image;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The wait runs off the main thread so the splash layout can draw, and toMain is called
		// from this worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {
					Thread.sleep(2*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				toMain();
			}
		}).start();			      
	}// end onCreate
	
	private void toMain(){
		// Back during the wait has closed the splash: nothing more is opened.
		if (isFinishing()) return;
		SharedPreferences settings = getSharedPreferences("oohbailing",MODE_PRIVATE);
        boolean notice = settings.getBoolean("notice", false);
        if(!notice){
        	// The flag is written before MainActivity starts, so the next launch skips the intro
        	// even if this one is left early.
        	settings.edit().putBoolean("notice", true).commit();
        	Intent seta=new Intent( LoadingActivity.this, MainActivity.class);
			Bundle bundle=new Bundle();	   
			bundle.putBoolean("myfirst", true);
			seta.putExtras(bundle);
			startActivity( seta );
        }else{
        	Intent seta=new Intent( LoadingActivity.this, pageMainActivity.class);
			startActivity( seta );
        }
        finish();
	}

}
