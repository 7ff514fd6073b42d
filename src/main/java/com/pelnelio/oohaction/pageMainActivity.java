/*
 * Runs a five-tab main screen in a TabActivity, where a custom row of five clickable layouts
 * stands in for the stock tab indicators. onClick restyles that row, sets the title and help
 * button, and switches the hosted activity by tag. On creation it loads saved credentials from
 * preferences into the shared Variable statics, prepares a folder on external storage and may show
 * a first-run description overlay. A separate update path runs SetDialog, then SetPressdialog to
 * download with a progress dialog, then InstallApk, which hands the file to the installer only
 * when its package name and signatures match this app. SetDatas writes the shared state back to
 * the same preferences file.
 */
package com.pelnelio.oohaction;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelnelio.oohaction.net.HttpGetAndPostNet;
import com.pelnelio.oohaction.net.PosetnetMonClick;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Variable;

import dalvik.system.VMRuntime;

import java.io.File;
import java.util.Arrays;

public class pageMainActivity extends TabActivity implements View.OnClickListener{

	/**
	 * Fraction handed to the Dalvik runtime in onCreate as its target heap utilization hint, so
	 * the heap is grown to keep live data near three quarters of its size.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private final String M_URL1 = "http://m.portal.example/ztlist-2442.htm";
	public static RadioButton indexButton;
	public static RadioButton rankButton;
	/**
	 * Static alias of the same TabHost held in mHost; both are assigned from getTabHost() in
	 * onCreate, so code holding no instance can still reach it.
	 */
	public static TabHost tabHost;
	public TabHost mHost;
	private int m_id = 0;
	private TextView m_title;
	private TextView m_user_name;
	/**
	 * Last mode passed to SetUser; SetUsernewmessage replays it so the action button can be
	 * refreshed without knowing which tab is shown.
	 */
	private boolean m_user_now = false;
	private Button m_action_button;
	private Button m_help;
	private RelativeLayout m_des_view;
	private TextView m_des_title,m_des_content;
	private Button m_des_close;
	public LinearLayout m_LinearLayout1,m_LinearLayout2,m_LinearLayout3,m_LinearLayout4,m_LinearLayout5;
	private ImageView m_image1,m_image2,m_image3,m_image4,m_image5;
	private TextView m_text1,m_text2,m_text3,m_text4,m_text5;
	/**
	 * Set by onClick to 1, 2, 3 or 4 for the first, second, third and fifth row items; the fourth
	 * item leaves it unchanged because it opens a separate screen.
	 */
	private int m_view_num = 1;
	/**
	 * Context used when SetPressdialog builds the progress dialog.
	 */
	private Context m_content;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT );
		setContentView(R.layout.mainpage);	
		// Publishes this instance through a static so other screens can call its public methods
		// such as SetUser, SetDialog or SetDatas.
		Variable.m_activity = this;
		m_content = this;
		m_action_button = (Button) findViewById(R.id.main_action_button);
		// Clears the in-memory credentials and login flag before opening LandActivity; the saved
		// preferences keep the old values until SetDatas runs.
		m_action_button.setOnClickListener(new View.OnClickListener() 
		{
		 public void onClick(View v) 
		 {
			 Variable.user_id = "";
			 Variable.user_name = "";
			 Variable.user_password = "";
			 Variable.m_land_ok = false;
			 Intent seta = new Intent(pageMainActivity.this,LandActivity.class);
			 startActivity(seta);
		 }
		});
		m_title = (TextView) findViewById(R.id.main_title_text);
		
        tabHost=getTabHost();
        // Tabs are later selected by tag, so adding FOUR before THREE only matters for index-based
        // access; ONE, added first, is the tab shown at start.
        mHost = getTabHost();
        mHost.addTab(mHost.newTabSpec("ONE")  
                  .setIndicator("ONE")  
                  .setContent(new Intent(this, PageoneActivity.class)));  
        mHost.addTab(mHost.newTabSpec("TWO")  
                  .setIndicator("TWO")  
                  .setContent(new Intent(this, pagetwoActivity.class)));  
        mHost.addTab(mHost.newTabSpec("FOUR")  
                  .setIndicator("FOUR")  
                  .setContent(new Intent(this,pagefourActivity.class)));  
        mHost.addTab(mHost.newTabSpec("THREE")  
                  .setIndicator("THREE")  
                  .setContent(new Intent(this, pagethreeActivity.class)));  
        mHost.addTab(mHost.newTabSpec("FIVE")  
                  .setIndicator("FIVE")  
                  .setContent(new Intent(this, pagefiveActivity.class)));  
        
        // All five layouts route to this activity's onClick, which tells them apart by view id.
        m_LinearLayout1 = (LinearLayout) findViewById(R.id.index_table1);
        m_LinearLayout1.setOnClickListener(this);
        m_LinearLayout2 = (LinearLayout) findViewById(R.id.index_table2);
        m_LinearLayout2.setOnClickListener(this);
        m_LinearLayout3 = (LinearLayout) findViewById(R.id.index_table3);
        m_LinearLayout3.setOnClickListener(this);
        m_LinearLayout4 = (LinearLayout) findViewById(R.id.index_table4);
        m_LinearLayout4.setOnClickListener(this);
        m_LinearLayout5 = (LinearLayout) findViewById(R.id.index_table5);
        m_LinearLayout5.setOnClickListener(this);
        
        m_image1 = (ImageView) findViewById(R.id.index_table_image1);
        m_image2 = (ImageView) findViewById(R.id.index_table_image2);
        m_image3 = (ImageView) findViewById(R.id.index_table_image3);
        m_image4 = (ImageView) findViewById(R.id.index_table_image4);
        m_image5 = (ImageView) findViewById(R.id.index_table_image5);
        m_text1 = (TextView) findViewById(R.id.index_table_text1);
        m_text2 = (TextView) findViewById(R.id.index_table_text2);
        m_text3 = (TextView) findViewById(R.id.index_table_text3);
        m_text4 = (TextView) findViewById(R.id.index_table_text4);
        m_text5 = (TextView) findViewById(R.id.index_table_text5);
        CreatPath();
		// Must run after m_action_button is bound above, because GetDatas may call
		// SetUsernewmessage, which changes that button's text and visibility.
		GetDatas();
		m_des_view = (RelativeLayout) findViewById(R.id.index_mainpage_des_layout);
		// swallow clicks so they do not reach the views underneath
		m_des_view.setOnClickListener(new View.OnClickListener() 
		{
		 public void onClick(View v) 
		 {
		 }
		});
		m_des_close = (Button) findViewById(R.id.index_mainpage_des_button);
		m_des_close.setOnClickListener(new View.OnClickListener() 
		{
		 public void onClick(View v) 
		 {
			 m_des_view.setVisibility(View.INVISIBLE);
		 }
		});
		m_des_title = (TextView) findViewById(R.id.index_mainpage_des_text1);
		m_des_content = (TextView) findViewById(R.id.index_mainpage_des_text2);
		m_help = (Button) findViewById(R.id.main_action_des_button);
		m_help.setOnClickListener(new View.OnClickListener() 
		{
		 public void onClick(View v) 
		 {
			 String temp = getString(R.string.index_des_two_title);
			 m_des_title.setText(temp);
			 temp = getString(R.string.index_des_two_content);
			 m_des_content.setText(temp);
			 m_des_view.setVisibility(View.VISIBLE);
		 }
		});
		// m_first_one has just been read from preferences by GetDatas; on a first run the overlay
		// opens with the intro texts and the flag is set only in memory, so it survives a restart
		// only if SetDatas is called.
		if(!Variable.m_first_one)
		{
			m_des_view.setVisibility(View.VISIBLE);
			Variable.m_first_one = true;
			String temp = getString(R.string.index_des_one_title);
			m_des_title.setText(temp);
			temp = getString(R.string.index_des_one_content);
			m_des_content.setText(temp);
		}
	}

	@Override
	public void onClick(View view) 
	{
		// Each restyling branch first gives all five layouts the plain background and then
		// overrides the chosen one, so exactly one item shows the selected background; likewise
		// the chosen icon gets its drawable without the _ok suffix and its label gets the
		// Tabwordsele color.
		int id = view.getId();
		if(id ==R.id.index_table1 )
		{
			m_LinearLayout1.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout2.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout3.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout4.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout5.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout1.setBackgroundResource(R.drawable.main_table_bg_sele_ok);
			
			m_image1.setBackgroundResource(R.drawable.works_sele_icon);
			m_image2.setBackgroundResource(R.drawable.action_sele_icon_ok);
			m_image3.setBackgroundResource(R.drawable.talk_sele_icon_ok);
			m_image4.setBackgroundResource(R.drawable.moving_sele_icon_ok);
			m_image5.setBackgroundResource(R.drawable.user_sele_icon_ok);
			
			m_text1.setTextColor(getResources().getColor(R.color.Tabwordsele));
			m_text2.setTextColor(getResources().getColor(R.color.Tabword));
			m_text3.setTextColor(getResources().getColor(R.color.Tabword));
			m_text4.setTextColor(getResources().getColor(R.color.Tabword));
			m_text5.setTextColor(getResources().getColor(R.color.Tabword));
			String temp1 = getString(R.string.main_title1);
		    SetTitle(temp1);
		    m_help.setVisibility(View.VISIBLE);
			m_view_num = 1;
			SetUser(false);
			mHost.setCurrentTabByTag("ONE");  
		}
		else if(id ==R.id.index_table2)
		{
			m_LinearLayout1.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout2.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout3.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout4.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout5.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout2.setBackgroundResource(R.drawable.main_table_bg_sele_ok);
			
			m_image1.setBackgroundResource(R.drawable.works_sele_icon_ok);
			m_image2.setBackgroundResource(R.drawable.action_sele_icon);
			m_image3.setBackgroundResource(R.drawable.talk_sele_icon_ok);
			m_image4.setBackgroundResource(R.drawable.moving_sele_icon_ok);
			m_image5.setBackgroundResource(R.drawable.user_sele_icon_ok);
			
			m_text1.setTextColor(getResources().getColor(R.color.Tabword));
			m_text2.setTextColor(getResources().getColor(R.color.Tabwordsele));
			m_text3.setTextColor(getResources().getColor(R.color.Tabword));
			m_text4.setTextColor(getResources().getColor(R.color.Tabword));
			m_text5.setTextColor(getResources().getColor(R.color.Tabword));
			String temp2 = getString(R.string.main_title2);
		    SetTitle(temp2);
		    m_help.setVisibility(View.VISIBLE);
			SetUser(false);
			m_view_num = 2;
			// This overrides the VISIBLE call a few lines up, so the second tab ends with the help
			// button hidden.
			m_help.setVisibility(View.INVISIBLE);
			mHost.setCurrentTabByTag("TWO");  
		}
		else if(id ==R.id.index_table3)
		{
			m_LinearLayout1.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout2.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout3.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout4.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout5.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout3.setBackgroundResource(R.drawable.main_table_bg_sele_ok);
			
			
			m_image1.setBackgroundResource(R.drawable.works_sele_icon_ok);
			m_image2.setBackgroundResource(R.drawable.action_sele_icon_ok);
			m_image3.setBackgroundResource(R.drawable.talk_sele_icon);
			m_image4.setBackgroundResource(R.drawable.moving_sele_icon_ok);
			m_image5.setBackgroundResource(R.drawable.user_sele_icon_ok);
			
			m_text1.setTextColor(getResources().getColor(R.color.Tabword));
			m_text2.setTextColor(getResources().getColor(R.color.Tabword));
			m_text3.setTextColor(getResources().getColor(R.color.Tabwordsele));
			m_text4.setTextColor(getResources().getColor(R.color.Tabword));
			m_text5.setTextColor(getResources().getColor(R.color.Tabword));
			String temp3 = getString(R.string.main_title3);
		    SetTitle(temp3);
		    m_view_num = 3;
		    m_help.setVisibility(View.INVISIBLE);
		    SetUser(false);
			mHost.setCurrentTabByTag("THREE");  
		}
    	else if(id ==R.id.index_table4)
		{
		    // The fourth item neither switches tabs nor restyles the row; it opens WebViewActivity
		    // with the title and address in the "title" and "weburl" extras, and the previous
		    // highlight stays.
		    Intent seta = new Intent(pageMainActivity.this,WebViewActivity.class);
		    Bundle bundle = new Bundle();
		    String dialogstring = getString(R.string.main_title4);
		    String url = "http://m.portal.example/ztlist-1342.htm";
			bundle.putString("title", dialogstring);
			bundle.putString("weburl", url);
			seta.putExtras(bundle);
			pageMainActivity.this.startActivity(seta);
		}
		else if(id ==R.id.index_table5)
		{
			m_LinearLayout1.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout2.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout3.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout4.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout5.setBackgroundResource(R.drawable.main_table_bg_sele);
			m_LinearLayout5.setBackgroundResource(R.drawable.main_table_bg_sele_ok);
			
			
			m_image1.setBackgroundResource(R.drawable.works_sele_icon_ok);
			m_image2.setBackgroundResource(R.drawable.action_sele_icon_ok);
			m_image3.setBackgroundResource(R.drawable.talk_sele_icon_ok);
			m_image4.setBackgroundResource(R.drawable.moving_sele_icon_ok);
			m_image5.setBackgroundResource(R.drawable.user_sele_icon);
			
			m_text1.setTextColor(getResources().getColor(R.color.Tabword));
			m_text2.setTextColor(getResources().getColor(R.color.Tabword));
			m_text3.setTextColor(getResources().getColor(R.color.Tabword));
			m_text4.setTextColor(getResources().getColor(R.color.Tabword));
			m_text5.setTextColor(getResources().getColor(R.color.Tabwordsele));
		    String temp5 = getString(R.string.main_title5);
		    SetTitle(temp5);
			// Only this branch passes true, so with a stored name longer than three characters the
			// logout button appears here and is hidden on the other tabs.
			SetUser(true);
			m_view_num = 4;
		    m_help.setVisibility(View.INVISIBLE);
			mHost.setCurrentTabByTag("FIVE");    
		}
	}
	
    public void getTabHostToTab()
    {	
    }
    public int getTabId()
	{
		// Reads a string extra under the key "THREE" and parses it as an int; with no such extra
		// it returns 2, and "3" gives 3, while a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		Bundle extras = getIntent().getExtras(); 
	    String tab = extras.getString("THREE");
	    if (tab == null) 
	    {
	    	return 2;
	    } 
	    else 
	    {
	        return Integer.parseInt(tab); 
	    }
	} 
	/**
	 * For a name like "abcd" (length 4), true shows the button with the logout text and false
	 * hides it. For a name of three characters or fewer, including empty, the activate text is
	 * shown whatever alog is. GetDatas counts a name of two or more characters as logged in, so a
	 * two-character name sets m_land_ok yet still gets the activate button here.
	 */
	public void SetUser(boolean alog)
	{
		m_user_now = alog;
		if(Variable.user_name.length() >3)
		{
			if(alog)
			{
				m_action_button.setText("退出登录");
				m_action_button.setVisibility(View.VISIBLE);
			}
			else
			{
				m_action_button.setText("激活作品");
				m_action_button.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			m_action_button.setText("激活作品");
			m_action_button.setVisibility(View.VISIBLE);
		}
	}
	public void SetUsernewmessage()
	{
		// m_user_now stays false until a fifth-item click, so a refresh from onCreate uses the
		// non-logout mode.
		SetUser(m_user_now);
	}
	public void SetTitle(String atitle)
	{
		m_title.setText(atitle);
	}
	public void StartActivitys()
	{
		Intent seta = new Intent(pageMainActivity.this,LandActivity.class);
		startActivity(seta);
	}
  private void CreatPath()
  {
  	// Both the Common.sdCardCheck test and the MEDIA_MOUNTED state must pass, otherwise no folder
  	// is created and no old file removed.
  	if(Common.sdCardCheck())
  	{
  		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
  		{
  			String string = Environment.getExternalStorageDirectory() + "/bailingooh";
  			File file = new File(string);
  			if(!file.exists())
  			{
  				// mkdir creates only one level, so the parent folder is made before its temp
  				// child.
  				file.mkdir();
  			}	
  			string = Environment.getExternalStorageDirectory() + "/bailingooh/temp";
  			file = new File(string);
  			if(!file.exists())
  			{
  				file.mkdir();
  			}
  			string =Environment.getExternalStorageDirectory() + "/bailingooh/aa.apk";
  			file = new File(string);
  			if(file.exists())
  			{
  				// A package left at the fixed download path by an earlier run is removed at each
  				// start, so InstallApk only sees a file fetched in this session.
  				file.delete();
  			}
  		}
  	}
  }
  public void SetDatas()
  {
	  // Each put runs in its own edit and synchronous commit, so four writes happen in order and a
	  // failing one does not stop the later ones.
	  SharedPreferences settings = getSharedPreferences("oohbailing", MODE_PRIVATE);
	  settings.edit().putString("userid", Variable.user_id).commit();
	  settings.edit().putString("username", Variable.user_name).commit();
	  settings.edit().putString("userpassword", Variable.user_password).commit();
	  settings.edit().putBoolean("come_first_one", Variable.m_first_one).commit();
  }
  private void GetDatas()
  {
	  SharedPreferences settings = getSharedPreferences("oohbailing", MODE_PRIVATE);
	  String data = settings.getString("userid", "");
	  // A missing key and an empty string both end as "", so the user fields are never null after
	  // this method.
	  if(data != null && !data.equals(""))
	  {
		  Variable.user_id = data;
	  }
	  else
		  Variable.user_id = "";
	  data = settings.getString("username", "");
	  if(data != null && !data.equals(""))
	  {
		  Variable.user_name = data;
	  }
	  else
		  Variable.user_name = "";
	  data = settings.getString("userpassword", "");
	  if(data != null && !data.equals(""))
	  {
		  Variable.user_password = data;
	  }
	  else
		  Variable.user_password = "";
	  // A stored name such as "ab" has length 2, which is more than 1, so m_land_ok becomes true
	  // and the action button is refreshed at once.
	  if(Variable.user_name.length() >1)
	  {
		  Variable.m_land_ok = true;
		  SetUsernewmessage();
	  }
	  else
	  {
		  Variable.m_land_ok = false;
	  }
	  // Read last and relied on by the first-run check in onCreate, which runs right after this
	  // method returns.
	  Variable.m_first_one = settings.getBoolean("come_first_one", false);
  }
	/**
	 * Download address set by SetDialog and read by SetPressdialog; empty until SetDialog runs.
	 */
	private String m_apk_url = "";
	/**
	 * Non-null from the first SetPressdialog call until Postfinish dismisses it, so a download
	 * started meanwhile reuses the same dialog.
	 */
	private MyProgressDialog progressDialog = null;
	
  
  public void SetDialog(String adata)
  {
  	// Stored before the dialog opens because the positive button may be pressed later and
  	// SetPressdialog reads only this field; the negative button just closes the dialog.
  	m_apk_url = adata;
		new AlertDialog.Builder(pageMainActivity.this)
		.setTitle("提示")
		.setMessage("有更高版本是否下载？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
	            public void onClick(DialogInterface dialoginterface, int i)
	            {
					SetPressdialog();	
	            }
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        })
        .show();
	}
	private void SetPressdialog()
	{
		// A new dialog is built only when none exists; an existing one is shown again, which
		// happens if a second download starts before the first finishes.
		if (progressDialog == null) 
			{
				String dialogstring = getString(R.string.pd_loading);
				progressDialog = MyProgressDialog.createDialog(m_content);
				progressDialog.setbutton();
				progressDialog.setMessage(dialogstring);
			}
			progressDialog.show();
			// Postfinish gets success as alog and installs only on true; it dismisses and clears
			// the dialog first so the next download builds a fresh one. HandHttpEndnum forwards
			// progress counts to the dialog bar, and HandHttpStartnum ignores the start count.
			HttpGetAndPostNet.HttpGetdata(m_apk_url, new PosetnetMonClick(){
	
				@Override
				public void Postfinish(Boolean alog) {
					if (progressDialog != null) 
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					if(alog)
					{
						InstallApk();
					}
				}
	
				@Override
				public void HandHttpEndnum(int anum) 
				{
					if (progressDialog != null) 
					{
						 progressDialog.SetProgressBarNum(anum);
					}
				}
	
	
				@Override
				public void HandHttpStartnum(long anum) {
					
				}
			});
	}
	public void InstallApk()
	{
		String lpaths;
		lpaths =Environment.getExternalStorageDirectory() + "/bailingooh/aa.apk";
		// A file that fails the package and signature check is deleted and nothing is launched.
		if(!isSignedLikeThisApp(lpaths))
		{
			new File(lpaths).delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.setDataAndType(Uri.parse("file://" + lpaths),  
		                    "application/vnd.android.package-archive");  
		startActivity(intent);  
	}
	/**
	 * Returns true only when the archive parses, declares this app's package name, has a non-empty
	 * signature array and that array equals the installed one element by element in the same
	 * order. An unreadable or missing file makes getPackageArchiveInfo return null, and
	 * NameNotFoundException for the installed package is caught; both give false.
	 */
	private boolean isSignedLikeThisApp(String apkPath)
	{
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if(archive == null || !getPackageName().equals(archive.packageName))
			{
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	public void Sartswitchview()
	{
		// Starts MainActivity with the boolean extra "myfirst" set to false.
		Intent seta = new Intent(pageMainActivity.this,MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("myfirst", false);
		seta.putExtras(bundle);
		startActivity(seta);
	}

}
