/*
 * Binds one worksListBean per row to title, content and author text views, with two tap targets.
 * Tapping the row opens TalkdetailActivity with the entry's id, title, content and persion.
 * Tapping the button opens ReplayActivity with the id when Variable.user_name has more than one
 * character; otherwise it calls Variable.m_activity.StartActivitys(). The adapter also holds the
 * shared ImageLoader, plus a ProgressDialog and a cancel-then-restart NetTask that posts a works
 * id with the user id and reports the result in a toast.
 */
package com.pelnelio.oohaction.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.Image.ImageLoader;
import com.pelnelio.oohaction.Interface.ImageCallback;
import com.pelnelio.oohaction.R;
import com.pelnelio.oohaction.ReplayActivity;
import com.pelnelio.oohaction.TalkdetailActivity;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkAdapter extends BaseAdapter {
	
	private List<worksListBean> mList;
	public Context mContext;
	private Activity mActivity;
	/**
	 * Reset to true by every notifyDataSetChanged call; setShowLogo calls the loader's cancel
	 * before storing a new value.
	 */
	protected boolean bShowLogo = true;
	private ImageLoader mLogoImage;
	private LayoutInflater inflater; // 用来创建View   
	private NetTask mNetTask;
	private boolean mgo = false;
	private ProgressDialog pd;
	private int mlog;
	public TalkAdapter(Activity aActivity, Context context, List<worksListBean> aList) {
		
		this.mList = aList;
		mContext = context;
		mActivity = aActivity;
		inflater = LayoutInflater.from(mContext);
		this.mLogoImage = ImageLoader.GetObject(mContext);  
		pd=new ProgressDialog(mActivity);
		pd.setMessage(mContext.getText(R.string.pd_loading));
		pd.setCancelable(true);
	}

	@Override
	public int getCount() {
		// One row per entry, unlike the paired rows of ActionAdapter.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not the bean; callers index mList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public void notifyDataSetChanged() {
		this.bShowLogo = true;
		super.notifyDataSetChanged();
	}

	public boolean isShowLogo() {
		return bShowLogo;
	}

	public void setShowLogo(boolean bShowLogo) {
		this.mLogoImage.cancel();
		this.bShowLogo = bShowLogo;
	}

	
	/**
	 * Caches the three text views, the reply button and the row layout, so recycled views skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView mytitle1;
		TextView mytitle2;
		TextView mytitle3;
		Button myButton;
		RelativeLayout mylayout;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		  ViewHolder viewHolder = null;   
          // 如果没有缓存的View，就初始化一个View   
          if (convertView == null) {   
              viewHolder = new ViewHolder();   
              convertView = inflater.inflate(R.layout.talklistitem, null);   
              viewHolder.mytitle1 = (TextView) convertView.findViewById(R.id.talk_item_text1);
              viewHolder.mytitle2 = (TextView) convertView.findViewById(R.id.talk_item_text2);
              viewHolder.mytitle3 = (TextView) convertView.findViewById(R.id.talk_item_text3); 
              viewHolder.myButton = (Button) convertView.findViewById(R.id.talk_item_button); 
              viewHolder.mylayout = (RelativeLayout)convertView.findViewById(R.id.talk_item_layout);
              convertView.setTag(viewHolder);   
          } else {   
            // 直接取得缓存的View   
            viewHolder = (ViewHolder) convertView.getTag();   
          }
          // The entry is read once for the texts; the listeners below read mList again at tap
          // time, using the captured position.
          worksListBean worksList = mList.get(position);
        viewHolder.mytitle1.setText(worksList.Gettitle());
        viewHolder.mytitle2.setText(worksList.Getcontent());
        viewHolder.mytitle3.setText(worksList.Getpersion());
        // Replying depends on the length of Variable.user_name: "ab" goes to ReplayActivity with
        // the entry id, while "a" or "" calls Variable.m_activity.StartActivitys() instead.
        viewHolder.myButton.setOnClickListener(new View.OnClickListener(){    
            public void onClick(View v) {
            	
            	//回复
	            	if(Variable.user_name.length()>1){
	            		Intent seta= new Intent(mActivity,ReplayActivity.class);
	        			Bundle bundle=new Bundle();
	        			bundle.putString("id", mList.get(position).Getid());
	        			seta.putExtras(bundle);
	        			mActivity.startActivity(seta);
	            	  }else{
		            	  Variable.m_activity.StartActivitys();
		              }
		            
            	  }   
	            	
	            }
	      );
        
        // A tap anywhere on the row layout opens the detail screen with all four fields, so that
        // screen can show the entry without another lookup.
        viewHolder.mylayout.setOnClickListener(new View.OnClickListener(){    
            public void onClick(View v) {
            	
            	Intent seta= new Intent(mActivity,TalkdetailActivity.class);
    			Bundle bundle=new Bundle();
    			bundle.putString("id", mList.get(position).Getid());
    			bundle.putString("title", mList.get(position).Gettitle());
    			bundle.putString("content", mList.get(position).Getcontent());
    			bundle.putString("persion", mList.get(position).Getpersion());
    			seta.putExtras(bundle);
    			mActivity.startActivity(seta);
	            	
	            }
	      }
	      );
       
       
        	
        return convertView;
				
		
	}

	class KImageCallback implements ImageCallback {
		RelativeLayout logImage;

		public KImageCallback(RelativeLayout logImage) {
			this.logImage = logImage;
		}

		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			// Applies whatever image arrives, with no URL check against the view's tag.
			this.logImage.setBackgroundDrawable(imageDrawable);
			
		}
	}

	private void upData(String aid) {
		
		// The dialog is shown before the task starts; every branch of onPostExecute dismisses it.
		pd.show();
		// Only one request is kept running: any earlier task is cancelled before its replacement
		// starts.
		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask(aid);
		mNetTask.execute((Object[]) null);
	}


	class NetTask extends AsyncTask<Object, Integer, String> {
 
		 private String worksid;
		 
			private NetTask(String aid) {	
			 
			worksid = aid; 
		}
			@Override
			protected String doInBackground(Object... params) {
				// The body is the JSON object {"wid": works id, "uid": Variable.user_id}. If a put
				// throws, the trace is printed and the partly filled object is still sent.
				String type = "user_login";
				String key = Constant.getKey(type);
				String param = "";
				JSONObject jsonObject = new JSONObject();	
				try {
					jsonObject.put("wid", worksid);	
					jsonObject.put("uid", Variable.user_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				param = jsonObject.toString();
				// Runs off the UI thread; a null return is treated below as a network failure.
				String json = HttpUtil.RequestGetData(type, key, param);
				return json;
			}

			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(String result) {
				
				if(result==null){
					pd.dismiss();
				  
				   String dialogstring = mContext.getString(R.string.net_faile);
					Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG).show();
				}else{
					pd.dismiss();
				
				// A response that contains the quoted key nErrCode is shown as its nDescription
				// text; if parsing fails, the toast is empty.
				if (result.indexOf("\"nErrCode\"") >= 0) {
					JSONObject json;
					String error_str = "";
					try {
						 json = new JSONObject(result);
						error_str = json.getString("nDescription");
					} catch (JSONException e) {
					}
					pd.dismiss();
				    Toast.makeText(mContext, error_str, Toast.LENGTH_LONG).show();	
				  
				}else{
					
					// Any other non-null response gets the same net_faile toast as a null one.
					pd.dismiss();
					String dialogstring = mContext.getString(R.string.net_faile);
					Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG).show();
				}
				}
               	
			}
		}
}
