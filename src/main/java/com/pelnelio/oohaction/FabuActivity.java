/*
 * Screen for publishing the image stored at bailingooh/temp.jpg on external storage under a chosen
 * tag. On creation it shows that image and runs NetTask in the background to fill m_workslistbean,
 * the list behind biaoqianAdapter. SetBiaoqian takes an index into that list and stores the tag's
 * title in the text view and its id in m_send_id. The send button checks that the title and the
 * tag text are both non-empty, then runs NetTask1, which uploads them with Variable.user_id and
 * closes the screen on success. The share buttons hand the same image path to SinaUtil or
 * TencentUtil, and onActivityResult finishes the TencentUtil send.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.adapter.biaoqianAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;
import com.pelnelio.oohaction.weibo.SinaUtil;
import com.pelnelio.oohaction.weibo.TencentUtil;
import com.tencent.weibo.oauthv1.OAuthV1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabuActivity extends Activity {
	
	private EditText m_edit_title;
	
	private TextView m_biaoqian_view;
	
	private biaoqianAdapter m_adapater;
	
	private List<worksListBean> m_workslistbean;
	
	private ListView m_list;
	
	private Activity mActivity;
	
	private Context m_Context;
	
	/**
	 * Total tag count reported by the server, set from nResult.total when NetTask succeeds.
	 */
	private int m_list_num = 0;
	
	private String send_content = "";
	
	/**
	 * Id of the tag picked through SetBiaoqian, sent as "aid" by NetTask1; it stays empty until a
	 * tag is picked.
	 */
	private String m_send_id = "";
	
	private ImageView m_photo;
	
	private Button m_back;
	
	private Button m_send;
	
	private ImageButton m_share_sian_button;
	private ImageButton m_share_tend_button;
	
	private NetTask mNetTask;
	
	private NetTask1 mNetTask1;
	
	private View moreView;
	private ProgressDialog pd;
	/**
	 * Created during construction on the main thread, so runnables posted from SetShare run on the
	 * main thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    setContentView(R.layout.fabuview);
	    m_Context = this;
	    mActivity = this;
	    // One dialog is shared by both tasks: upData and upData1 show it, and each task's
	    // onPostExecute dismisses it on every path.
	    pd = new ProgressDialog(this);
	    pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
	    
	    m_back = (Button)findViewById(R.id.top_fabu_left);
	    m_back.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				finish();
			}
	    	
	    });
	    m_send = (Button)findViewById(R.id.top_fabu_right);
	    m_send.setOnClickListener(new OnClickListener(){

	    	public void onClick(View v) {
	    		// The listener reads m_edit_title and m_biaoqian_view, which are looked up only
	    		// further down. This works because clicks can only arrive after onCreate has
	    		// returned. length counts characters, so a title made only of spaces passes.
	    		if(m_edit_title.length()<1){
	    			String dialogstring = FabuActivity.this.getString(R.string.send_edit_faile);
	    			Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
	    		}else if(m_biaoqian_view.length()<1){
	    			String dialogstring = FabuActivity.this.getString(R.string.send_biaoqian_faile);
	    			Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
	    		}else{
	    			upData1(true);
	    		}

			}
	    	
	    });
	    m_edit_title = (EditText)findViewById(R.id.fabu_deit_text);
	    
	    m_biaoqian_view = (TextView)findViewById(R.id.fabu_text2);
	    
	    m_workslistbean = new ArrayList<worksListBean>();
		m_list = (ListView)findViewById(R.id.fabu_ls);
		
		m_adapater = new biaoqianAdapter(this, this, m_workslistbean);
		m_list.setAdapter(m_adapater);
		
		m_photo = (ImageView)findViewById(R.id.fabu_image);
		// Null when the file is missing or cannot be decoded, in which case the layout's own
		// background stays.
		Bitmap temp = Getphontnames();
		if(temp != null){
		    BitmapDrawable bd = new BitmapDrawable(temp);
			m_photo.setBackgroundDrawable(bd);
		}
		
		m_share_sian_button = (ImageButton)findViewById(R.id.fabuview_fenxiang_sina);
		m_share_sian_button.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				SetShareSina();
			}
	    });
		m_share_tend_button = (ImageButton)findViewById(R.id.fabuview_fenxiang_tend);
		m_share_tend_button.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				SetShareTend();
			}
	    });
		
		upData(true);
	}
	/**
	 * Cancels a tag fetch that is still running before starting a new one. A cancelled AsyncTask
	 * calls onCancelled instead of onPostExecute, so only the newest task fills the list.
	 */
	private void upData(boolean ashow) {
		if(ashow){
			pd.show();
		}
		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask();
		mNetTask.execute((Object)null);
	}
	
	/**
	 * Same pattern as upData but for the upload, so a second send tap replaces an upload still in
	 * flight.
	 */
	private void upData1(boolean ashow) {
		if(ashow){
			pd.show();
		}
		if (mNetTask1 != null) {
			mNetTask1.cancel(true);
		}
		mNetTask1 = new NetTask1();
		mNetTask1.execute((Object)null);
	}
	
	/**
	 * Fetches the tag list and, on the main thread, appends each tag's id and title to
	 * m_workslistbean.
	 */
	class NetTask extends AsyncTask<Object, Integer, String> {
		private String m_url;

		private int m_num = 0;

		private boolean m_showlog = false;

		@Override
		protected String doInBackground(Object... params) {
			String type = "get_act_tag";
			String key = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();
			try {
				// Only page 1 is ever requested, with pTotal 9, because upData is called only from
				// onCreate.
				jsonObject.put("page", 1);
				jsonObject.put("pTotal", 9);		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = jsonObject.toString();
			// A null return is treated as a network failure in onPostExecute.
			return HttpUtil.RequestGetData(type, key, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				pd.dismiss();
				String dialogstring = FabuActivity.this.getString(R.string.net_faile);
				Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
			} else {
				String temp = "";
				pd.dismiss();
				// Success is found by matching a substring of the raw text, so it needs
				// "nErrCode":0 with no space after the colon; any other spacing falls through to
				// the error branches.
				if (result.indexOf("\"nErrCode\":0") >= 0) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						JSONObject jsonObj1 = jsonObj.getJSONObject("nResult");
						
						String total = jsonObj1.getString("total");
						m_list_num = Integer.parseInt(total);
						
						JSONArray jsonObj2 = jsonObj1.getJSONArray("data");
						
						// Each item needs string fields title and id. A JSONException on one item
						// ends the loop but keeps the items already added. The list is appended
						// to, never cleared.
						for(int i=0; i < jsonObj2.length();i++){
							JSONObject tempJson = jsonObj2.optJSONObject(i);
							String title = tempJson.getString("title");
							String id = tempJson.getString("id");
							worksListBean temp1 = new worksListBean();
							temp1.Setid(id);
							temp1.Settitle(title);
							
							m_workslistbean.add(temp1);
						}
					} catch (JSONException e1) {
					}
					// Runs even after a partial parse, so the tags read before an error still
					// appear.
					m_adapater.notifyDataSetChanged();
					pd.dismiss();
				} else if (result.indexOf("\"nErrCode\"") >= 0) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						temp = jsonObj.getString("nDescription");
					} catch (JSONException e) {
					}
					pd.dismiss();
					Toast.makeText(m_Context, temp, Toast.LENGTH_LONG).show();
				} else {
					pd.dismiss();
					String dialogstring = FabuActivity.this.getString(R.string.net_faile);
					Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public void SetConent(String acontent){
		send_content = acontent;
	}
	
	/**
	 * Reads the same temp.jpg that SetShareSina and onActivityResult send. Returns null if the
	 * file is absent, the data is not a decodable image, or reading throws IOException.
	 */
	public Bitmap Getphontnames(){
		Bitmap bitmap = null;
	    String fullPath = android.os.Environment
    	.getExternalStorageDirectory().toString()+"/bailingooh/temp.jpg"; 
	    File file1 = new File(fullPath);
		if (file1.exists()) {
			try {
				FileInputStream fis = new FileInputStream(fullPath);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * anum must be a valid index into m_workslistbean, or get throws IndexOutOfBoundsException.
	 * The title set here is the text the send button checks before uploading.
	 */
	public void SetBiaoqian(int anum){
		m_biaoqian_view.setText(m_workslistbean.get(anum).Gettitle());
		m_send_id = m_workslistbean.get(anum).Getid();
	}

	/**
	 * Shows the R.array.weibo items as a list. The picked index chooses the action: 0 calls
	 * SinaUtil with empty text and path, 1 starts the TencentUtil token request, 2 opens an email
	 * composer, and 3 opens an SMS composer. Any other index does nothing.
	 */
	private void SetShare(){
		new AlertDialog.Builder(m_Context )
        .setTitle(R.string.weibo_title )
        .setItems(R.array.weibo,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,int which) {
                          // Posting to the handler runs the action after the dialog's click
                          // callback has returned.
                          mHandler.post(new Runnable() { 
                              public void run() {
                            	  if(which == 0){
                            		  SinaUtil.send(mActivity,"","", "0");
                            	  }else if(which == 1){
                            		  TencentUtil.requestToken(mActivity);
                            	  }else if(which == 2){
                            		  try {
												  String mailText = "我刚刚下载闪拍客户端，可以玩游戏积累积分兑换礼品。";  
												  Uri email = Uri.parse("mailto:");  
												  // ACTION_SENDTO with a bare mailto: URI lets only
												  // email apps answer. If none is installed, the
												  // exception is caught and printed.
												  Intent intent = new Intent(Intent.ACTION_SENDTO, email);  
												  intent.putExtra(Intent.EXTRA_SUBJECT, "闪拍");  
												  intent.putExtra(Intent.EXTRA_TEXT, mailText);  
												  FabuActivity.this.m_Context.startActivity(intent);  
									   } catch (Exception e) {
										e.printStackTrace();
									   }	 
                            	  }else if(which == 3){
                            		  try {
                            			  		String mes = "我刚刚下载闪拍客户端，可以玩游戏积累积分兑换礼品。";
				                              Uri smsToUri = Uri.parse("smsto:");    
				                              Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);    
				                              // "sms_body" is the extra that SMS apps read as the
				                              // pre-filled message text.
				                              intent.putExtra("sms_body", mes);    
				                              FabuActivity.this.m_Context.startActivity(intent); 
                            		  }catch (Exception e) {
                            			  e.printStackTrace();
                            		  }
                            	  }
                               }//run()
                          });
                      }// onClick()
                  }).show();
	
	}
	
	/**
	 * Shares fixed text together with temp.jpg, the same file shown in m_photo.
	 */
	private void SetShareSina(){
		String content = "我刚刚下载闪拍客户端，可以玩游戏积累积分兑换礼品。";
		 String fullPath = android.os.Environment
	    	.getExternalStorageDirectory().toString()+"/bailingooh/temp.jpg";
		 SinaUtil.send(mActivity,content,fullPath, "0");
	}
	/**
	 * Only starts the token request; the post itself is made in onActivityResult once the OAuthV1
	 * result comes back.
	 */
	private void SetShareTend(){
		TencentUtil.requestToken(mActivity);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only requestCode 1 with resultCode 1. In that case data and its extras must be
		// non-null, because they are read without a check.
		if (requestCode == 1 && resultCode == 1){
		    String fullPath = android.os.Environment
	    	.getExternalStorageDirectory().toString()+"/bailingooh/temp.jpg";
			OAuthV1 oAuth = (OAuthV1) data.getExtras().getSerializable("oauth");
			if (oAuth != null){
				TencentUtil.send(oAuth,"", fullPath);
			}
		}
	}
	/**
	 * Uploads the title, the picked tag id and the user id through HttpUtil.UpDataimage; on
	 * success it shows send_ok and finishes the activity.
	 */
	class NetTask1 extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			String type = "add_act_img";
			String key = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", m_edit_title.getText().toString());
				jsonObject.put("aid", m_send_id);
				jsonObject.put("uid", Variable.user_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = jsonObject.toString();
			return HttpUtil.UpDataimage(type, key, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				pd.dismiss();
				String dialogstring = FabuActivity.this.getString(R.string.net_faile);
				Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
			} else {
				String temp = "";
				pd.dismiss();
				// Same substring test as NetTask; on success the screen closes, returning to
				// whatever opened it.
				if (result.indexOf("\"nErrCode\":0") >= 0) {
					pd.dismiss();
					String dialogstring = FabuActivity.this.getString(R.string.send_ok);
					Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
					finish();
				} else if (result.indexOf("\"nErrCode\"") >= 0) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						temp = jsonObj.getString("nDescription");
					} catch (JSONException e) {
					}
					pd.dismiss();
					Toast.makeText(m_Context, temp, Toast.LENGTH_LONG).show();
				} else {
					pd.dismiss();
					String dialogstring = FabuActivity.this.getString(R.string.net_faile);
					Toast.makeText(m_Context,dialogstring, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
