/*
 * Hosts three child activities as tabs of one TabHost and switches between them with three
 * clickable LinearLayouts that act as a custom tab bar, so only the chosen layout is highlighted.
 * onCreate adds the tabs under the tags "ONE", "TWO" and "THREE", then registers this activity as
 * click listener on the layouts and on an image. onClick maps each view id to a tag, and the image
 * instead starts WebViewActivity through GoingWeb. The static tabHost field holds the same host as
 * mHost once onCreate has run.
 */
package com.pelnelio.oohaction;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import dalvik.system.VMRuntime;

@SuppressWarnings("deprecation")
public class PageoneActivity  extends TabActivity implements OnClickListener 
{
    public TabHost mHost;
    public LinearLayout m_LinearLayout1;
    public LinearLayout m_LinearLayout2;
    public LinearLayout m_LinearLayout3;
    public LinearLayout m_LinearLayout4;
    public LinearLayout m_LinearLayout5;
    /**
     * Static, so it is shared by all instances: it stays null until the first onCreate and then
     * holds the host of whichever instance was created last.
     */
    static public TabHost  tabHost;
    static public RadioButton indexButton;
    static public RadioButton rankButton;
	private final String M_URL1="http://m.portal.example/ztlist-2442.htm";
	private int m_id=0;
	private String m_Content=null;
	private String m_url=null;
	private ImageView m_image =null;
	/**
	 * Passed to VMRuntime.setTargetHeapUtilization in onCreate, before any layout is inflated.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f; 

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.works);  
  
        tabHost = getTabHost();  
 
        mHost = this.getTabHost();  
        // The tag strings here must match the ones onClick passes to setCurrentTabByTag; the first
        // tab added is the one shown at start.
        mHost.addTab(mHost  
                .newTabSpec("ONE")  
                .setIndicator("ONE")  
                .setContent(new Intent(this,worksindexActivity.class)));  
        mHost.addTab(mHost  
                .newTabSpec("TWO")  
                .setIndicator("TWO")  
                .setContent(new Intent(this,workssearchActivity.class)));  
        mHost.addTab(mHost  
                .newTabSpec("THREE")  
                .setIndicator("THREE")  
                .setContent(new Intent(this,worksrankActivity.class))); 
        // These ids must exist in R.layout.works, because the result of findViewById is used
        // without a null check.
        m_LinearLayout1 = (LinearLayout)findViewById(R.id.works_table1); 
        m_LinearLayout1.setOnClickListener(this);
        m_LinearLayout2 = (LinearLayout)findViewById(R.id.works_table2); 
        m_LinearLayout2.setOnClickListener(this);
        m_LinearLayout3 = (LinearLayout)findViewById(R.id.works_table3); 
        m_LinearLayout3.setOnClickListener(this);
        m_image =(ImageView)findViewById(R.id.goingimage); 
        m_image.setOnClickListener(this);
    }  

	@Override  
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{  
			case R.id.works_table1:
			{
				// All three are reset first and then the clicked one is marked, so exactly one
				// layout shows the selected background whatever was chosen before.
				m_LinearLayout1.setBackgroundResource(R.drawable.work_main_table_sele_no);
				m_LinearLayout2.setBackgroundResource(R.drawable.work_main_table_sele_no);
				m_LinearLayout3.setBackgroundResource(R.drawable.work_main_table_sele_no);

				m_LinearLayout1.setBackgroundResource(R.drawable.work_main_table_sele_ok);
	            mHost.setCurrentTabByTag("ONE"); 
			
			}break;
			case R.id.works_table2:
			{
				m_LinearLayout1.setBackgroundResource(R.drawable.work_main_table_sele_no);
				m_LinearLayout2.setBackgroundResource(R.drawable.work_main_table_sele_no);
				m_LinearLayout3.setBackgroundResource(R.drawable.work_main_table_sele_no);
				
				m_LinearLayout2.setBackgroundResource(R.drawable.work_main_table_sele_ok);
	            mHost.setCurrentTabByTag("TWO"); 
			}break;
			case R.id.works_table3:
			{
				m_LinearLayout1.setBackgroundResource(R.drawable.work_main_table_sele_no);
				m_LinearLayout2.setBackgroundResource(R.drawable.work_main_table_sele_no);
				m_LinearLayout3.setBackgroundResource(R.drawable.work_main_table_sele_no);

				m_LinearLayout3.setBackgroundResource(R.drawable.work_main_table_sele_ok);
				mHost.setCurrentTabByTag("THREE"); 
				
			}break;
			case R.id.goingimage:
			{
				GoingWeb();
			}break;
			// Clicks from any other view are ignored.
			default:
			break;
	            
        }  
	}
  
    public void getTabHostToTab() 
    {
    	
    }
    
	/**
	 * Reads a string extra under the key "THREE" and parses it as an int, returning 2 when the key
	 * is absent; for example, an extra of "0" gives 0. The launching Intent must carry extras,
	 * because bunde is used without a check, and a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public int getTabId()
	{
		Bundle bunde = getIntent().getExtras();
		String tab = bunde.getString("THREE");
		int key=2;
		if(tab==null)
		{
			key=2;
		}
		else
		{
			key=Integer.parseInt(tab);
		}
		return key;
		
	}
	
	public void SetGoingText(String aContent,String aurl)
	{
		m_Content=aContent;
		m_url=aurl;
	}
	
	/**
	 * Sends the title from R.string.main_title6 and a fixed address as the extras "title" and
	 * "weburl". These keys must match the ones the receiving activity reads.
	 */
	public void GoingWeb()
	{
		Intent seta =new Intent(PageoneActivity.this,WebViewActivity.class);
		Bundle bundle = new Bundle();
		String dialogstring=getString(R.string.main_title6);
		String url="http://www.contest-site.example/index.php?r=contest/Index/RecoverWap";
		bundle.putString("title",dialogstring);
		bundle.putString("weburl",url);
		seta.putExtras(bundle);
		startActivity(seta);
	}  
    
}
