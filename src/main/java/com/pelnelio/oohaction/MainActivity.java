/*
 * Shows an intro pager: a ViewFlow1 fed by ImageAdapter1 and opened at page 0. The "myfirst" extra
 * decides what leaving the intro does. When it is true, as on the first launch from
 * LoadingActivity, leaving goes on to pageMainActivity; otherwise the intro simply closes.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.pelnelio.oohaction.view.ImageAdapter1;
import com.pelnelio.oohaction.view.ViewFlow1;

import dalvik.system.VMRuntime;

public class MainActivity extends Activity {
	private boolean mfist = true;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private ViewFlow1 viewFlow;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置虚拟机的内存利用率  
        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);
        viewFlow = (ViewFlow1) findViewById(R.id.viewflow1);
        Bundle bundle=this.getIntent().getExtras();      
        // Needs extras on the launching Intent; a missing "myfirst" key reads as false.
        mfist=bundle.getBoolean("myfirst");
        viewFlow.setAdapter(new ImageAdapter1(this,this));
        viewFlow.setSelection(0);
    }
	/**
	 * Leaves the intro the same way the Back key does: pageMainActivity is started only when mfist
	 * is true, then this screen finishes.
	 */
	public void CloseActivity(){
		if(mfist){
		Intent it1=new Intent( MainActivity.this, pageMainActivity.class);
    	startActivity( it1 );	
		}
		finish();       
	}
    @Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			
			if(mfist){
			Intent it1=new Intent( MainActivity.this, pageMainActivity.class);
        	startActivity( it1 );	
			}
			finish();
		}
		// Returning true for Back consumes the key, so the default handling does not finish the
		// screen a second time; other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
