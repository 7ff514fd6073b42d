/*
 * Shows a web page in an embedded WebView, taking the address and heading from the launching
 * intent's "weburl" and "title" extras, with toolbar buttons for close, back, forward and reload.
 * A progress bar follows page loads: the chrome client feeds it percentages, the view client
 * restarts it when a link is followed, and the view client hides it when a page finishes.
 * Full-screen video works by swapping the normal content for a container that holds the web view's
 * custom view, and the back key undoes that swap through CloseVideo before finishing. A static
 * reference to the live instance is set at the end of onCreate and cleared on destroy.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends Activity {
	private TextView		m_top_text;
	private WebView 		m_webview ;
	private Button          m_Goback;
	private String          m_url;
	private ProgressBar     pro2;
	/**
	 * Set to true when the page asks for a custom view; CloseVideo sets it back to false only when
	 * a custom view was attached.
	 */
	public boolean          m_video_open=false;
	private int              m_come=0;
	private TextView m_title;
	
	private Button  m_web_back;
	private Button  m_web_going;
	private Button  m_web_reload;
	
	
	private String m_send_url;//分享的内容
	private String m_send_title;//分享的标题
	private Button m_button_fengxiang;//分享按钮
	
	private Handler mHandler = new Handler();
	
	/**
	 * Shared by every instance; fills the container in both directions and centres the custom view
	 * in it.
	 */
	static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER =
	        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	                ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
	 /**
	  * mContentView and mCustomViewContainer are shown one at a time, and a non-null mCustomView
	  * marks the container side as active.
	  */
	 RelativeLayout mContentView;
	 private View mCustomView;
	 FrameLayout mCustomViewContainer;
	 private WebChromeClient.CustomViewCallback mCustomViewCallback;
	
	 private Context mContext;	
	 @Override
     protected void onCreate(Bundle savedInstanceState) 
     {
		 super.onCreate(savedInstanceState);
		 mContext=this;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.webviewview);	
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         // getExtras returns null when the intent carries no extras, so the launching intent must
         // carry a bundle; a missing "weburl" key only leaves m_url null.
         Bundle bunde = getIntent().getExtras(); 
    	 this.m_url=bunde.getString("weburl");
    	 String temptitle=bunde.getString("title");
    	 
    	 String dialogstring = getString(R.string.table_text_index4);	  
    	 // The comparison is made on the resource string, so a missing "title" extra is fine here.
    	 if(dialogstring.equals(temptitle))
    	 {
    		 
    	 }
    	 
    	 
    	    // m_top_text below is bound to the same TextView, so a later SetTop call replaces the
    	    // title set here.
    	    m_title=(TextView)findViewById(R.id.top_webview_title);
        	if(temptitle!=null)
    	 m_title.setText(temptitle);
    	    pro2=(ProgressBar)findViewById(R.id.progressBar2);
    	    pro2.setVisibility(View.VISIBLE);
    	    pro2.setProgress(0);
    	    
    	    //视频相关的做处理
    	    mCustomViewContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
    	    mContentView = (RelativeLayout) findViewById(R.id.contentview);
    	    
    	    m_top_text=(TextView)findViewById(R.id.top_webview_title);
    	    m_Goback=(Button)findViewById(R.id.top_webview_left);
    	    m_Goback.setOnClickListener(new OnClickListener(){

    			public void onClick(View v) {
    				finish();
   				
    			}
    	    	
    	    });
    	    
    	    
    	    m_web_back=(Button)findViewById(R.id.web_back_buton);
    	    m_web_back.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) 
    			{
    				Log.v("======","!!!!!!!!!");

    				// At the start of history the tap does nothing.
    				if(m_webview.canGoBack())
    				{
    					m_webview.goBack();//返回
    				}
                
    			}
    	    	
    	    });
    	    
    	    m_web_going=(Button)findViewById(R.id.web_front_buton);
    	    m_web_going.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				Log.v("======", "@@@@@@@@@@@@");
    				if(m_webview.canGoForward())
    				m_webview.goForward();//前进
    			}
    	    	
    	    });
    	    
    	    m_web_reload=(Button)findViewById(R.id.web_reload_buton);
    	    m_web_reload.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				m_webview.reload();//刷新
    			}
    	    	
    	    });

    	    m_webview = (WebView)findViewById(R.id.WebView01);   
    	    m_webview.getSettings().setJavaScriptEnabled(true);
    	    m_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	    m_webview.getSettings().setPluginsEnabled(true);//插件支持
    	    m_webview.getSettings().setPluginState(WebSettings.PluginState.ON);//打开了视频的播放
    	    m_webview.getSettings().setDefaultTextEncodingName("utf-8");
    	    m_webview.loadUrl(m_url);
    	    m_webview.requestFocusFromTouch();
    	    m_webview.setWebChromeClient(new WebChromeClient()
    	    {
    	         
    	         public void onProgressChanged(WebView view,int progress)
    	         {
    	             pro2.setProgress(progress);
    	         }
    	         
    	         // Only the flag is set here; the passed view and callback are not stored, so
    	         // mCustomView is unchanged by this path.
    	         public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    	               
    	        	 m_video_open=true;
    	         }

    	         public void onHideCustomView() {
    	          
    	            // This goes to the activity that owns this WebView.
    	            WebViewActivity.this.onHideCustomView();
    	         }
    	        
    	       });
    	   
          m_webview.setWebViewClient(new WebViewClient(){

              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  pro2.setVisibility(View.VISIBLE);
                  pro2.setProgress(0);
                  view.loadUrl(url);
                  return true;
              }
              @Override
              public void onPageFinished(WebView view, String url) {
                	
               	  // Reset before hiding so the next load shows an empty bar, not the last page's
               	  // full one.
               	  pro2.setProgress(0);
                  pro2.setVisibility(View.INVISIBLE);
                  
                  m_webview.requestFocusFromTouch();
              }
          });
        
          m_webview.setDownloadListener(new DownloadListener(){
        	  @Override
        	  public void onDownloadStart(String url, String userAgent, 
        			  String contentDisposition, String mimetype, long contentLength) 
        	{
        		 // The download goes to whichever app handles ACTION_VIEW for this URI;
        		 // startActivity throws ActivityNotFoundException when no app does.
        		 Uri uri = Uri.parse(url);
        		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		WebViewActivity.this.startActivity(intent);
        	} });
        	// Assigned last, after every view and listener is set up.
        	m_this=this;
     }
	 private static WebViewActivity m_this;

	 /**
	  * The identity check keeps a newer instance's reference in place when an older one is
	  * destroyed after it.
	  */
	 @Override
	 protected void onDestroy() {
		 // the static field lets go of a destroyed activity
		 if (m_this == this) m_this = null;
		 super.onDestroy();
	 }
	    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
	    {
	        // A second request while a view is showing is refused by telling its callback at once
	        // that it was hidden.
	        if (mCustomView != null) {
	            callback.onCustomViewHidden();
	            return;
	        }

	        // The view is attached first, then the normal content is hidden and the container
	        // raised, so the video covers the screen.
	        mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
	        mCustomView = view;
	        mCustomViewCallback = callback;
	        mContentView.setVisibility(View.GONE);
	        mCustomViewContainer.setVisibility(View.VISIBLE);
	        mCustomViewContainer.bringToFront();
	    }

	    public void onHideCustomView() 
	    {
	        // With nothing showing this returns early, so repeat calls do nothing.
	        if (mCustomView == null)
	            return;

	        mCustomView.setVisibility(View.GONE);
	        mCustomViewContainer.removeView(mCustomView);
	        mCustomView = null;
	        mCustomViewContainer.setVisibility(View.GONE);
	        // mCustomViewCallback was stored together with mCustomView, so it is non-null whenever
	        // this line is reached.
	        mCustomViewCallback.onCustomViewHidden();
	        mContentView.setVisibility(View.VISIBLE);
	    }
	    public void CloseVideo()
	    {
	    	// The flag is cleared only when a view was really attached; otherwise m_video_open
	    	// keeps its value.
	    	if(this.mCustomView!=null)
	    	{
	    	   this.onHideCustomView();
	    	   this.m_video_open=false;
	    	}
	    }
	  
	    private void downloadFile(String url, String userAgent, 
				String contentDisposition, String mimetype, long contentLength){    
							boolean hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
							Toast.makeText(this, "下载中开始", Toast.LENGTH_SHORT).show();
							String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
									FileOutputStream fos;
								try 
								{
									if(hasSD)
									{
									 File file = new File(Environment.getExternalStorageDirectory().getPath(),filename);
									 fos = new FileOutputStream(file);
								    }
									else
									{
										fos= openFileOutput(filename, Context.MODE_APPEND);
									}
						 		   URL fileUrl = new URL(url);
						 		   HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
						 		   conn.setDoInput(true);
						 		   conn.connect();
						 		   if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						 		   {
						 		   InputStream is = conn.getInputStream();
							 			 byte[] buf = new byte[1024];
							 			 int ch = -1;
							 			 while((ch = is.read(buf)) != -1)
							 			 {
							 					fos.write(buf, 0, ch);
							 			 }
							 				is.close();
							 				fos.close();
							 			 Toast.makeText(this, "结束" + filename, Toast.LENGTH_SHORT).show();
						       }
						       else
						       {
						   	    Toast.makeText(this, "下载错误", Toast.LENGTH_SHORT).show();
						       }
						      } 
								catch (Exception e) 
								{
						    	  Toast.makeText(this, "下载有错" + e.toString(), Toast.LENGTH_SHORT).show();
						     } 
     	}

		public void SetTop(String data)
		{
			m_top_text.setText(data);
		}
		public void Lordurl(String url)
		{
			m_webview.loadUrl(url);
		}
		
		public void Setcomenum(int come)
		{
			m_come=come;
		}
	    @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {  
	
	        // Only the press, not the release, triggers the action; back first closes any video,
	        // then ends the activity.
	        if(event.getAction() == KeyEvent.ACTION_DOWN)
	        {  
	           switch(keyCode)
	           {  
	             case KeyEvent.KEYCODE_BACK: 
	            	 CloseVideo();
	            	 finish();
	          	     break;  
	            }  

	          }  

        // Back is consumed here; other keys reach the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  

      }   

}
