/*
 * Shows a set of pages in MyScrollLayout, sized to the screen width, and tracks the current page
 * index from OnViewChange callbacks and clicks. The finish button and the back key share one exit
 * path. When the "myfirst" extra is true, that path opens pageMainActivity before finishing. The
 * first flag makes the exit run only once, even after repeated taps.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelnelio.oohaction.port.OnViewChangeListener;

public class SwitchViewDemoActivity extends  Activity implements OnViewChangeListener,  OnClickListener
{
	private MyScrollLayout mScrollLayout;
	private int mViewCount;
	private int mCurSel;
	private Button m_finish;
	/**
	 * The default is always replaced in onCreate; if the "myfirst" key is missing, getBoolean
	 * returns false.
	 */
	private boolean mfist=true;
	/**
	 * The exit guard: it flips to true on the first exit, so later taps or back presses do
	 * nothing.
	 */
	private Boolean first=false;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_switchview);
        Intent seta=getIntent();
		Bundle bunde = seta.getExtras();
		// The launching Intent must carry extras, because bunde is used without a check.
		mfist =bunde.getBoolean("myfirst");		
        DisplayMetrics met = new DisplayMetrics();    
        this.getWindowManager().getDefaultDisplay().getMetrics(met); 
        int xwidth= met.widthPixels;
        m_finish=(Button)findViewById(R.id.switch_finish); 
        m_finish.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(!first)
				{
					first=!first;
					if(mfist)
					{
						Intent it1=new Intent(SwitchViewDemoActivity.this,pageMainActivity.class);
						startActivity(it1);
					}
					finish();
				}

			}
		});
        
        init(xwidth);
                    
    }
	
	private void init(int width)
	{
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mScrollLayout.setOnClickListener(this);
		mScrollLayout.SetWidth(width);

		
		LinearLayout layout = (LinearLayout) findViewById(R.id.llayout);
		// The child count fixes the valid page range, from 0 to mViewCount - 1.
		mViewCount = mScrollLayout.getChildCount();		
		mCurSel = 0;

		mScrollLayout.SetOnViewChangeListener(this);
	}
	
	private void setCurPoint(int index)
	{
		// Indexes that are out of range or equal to the current page are ignored. For example,
		// with 3 pages an index of 3 is rejected.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index)
		{
			return;
		}
		mCurSel = index;
	}
	
	public void OnViewChange(int index)
	{
		setCurPoint(index);
	}
	
	@Override
	public void onClick(View v)
	{
		// The clicked view's tag must hold an Integer; otherwise the cast throws
		// ClassCastException, or a null tag throws NullPointerException on unboxing.
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}
	
	public void startApp(int index)
	{
		int i=0;
		i++;	
	}
	
	@Override
	//按下手机按键事件
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(event.getAction()==KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK://返回键按键	
				{
					if(!first)
					{
						first=!first;
						if(mfist)
						{
							Intent it1=new Intent(SwitchViewDemoActivity.this,pageMainActivity.class);
							startActivity(it1);
						}
						finish();
					}
					break;	
				}
			}
		}
		// Returning true for the back key stops the default back handling, so only the guarded
		// exit above runs.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
