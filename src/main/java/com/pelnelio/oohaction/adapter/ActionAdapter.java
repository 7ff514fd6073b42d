/*
 * Lays out a list of worksListBean entries two to a row: row p binds entries 2p and 2p+1 to a left
 * and a right cell. Each cell's background comes from the shared ImageLoader, either returned at
 * once or delivered later through a KImageCallback. Tapping a cell opens ActiondetailActivity with
 * that entry's id, large image URL and title, but only when the second constructor flag is set.
 * The first flag is passed on to that activity as "log". A ProgressDialog and a
 * cancel-then-restart NetTask post a works id with the current user id and report the server's
 * answer in a toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.ActiondetailActivity;
import com.pelnelio.oohaction.Image.ImageLoader;
import com.pelnelio.oohaction.Interface.ImageCallback;
import com.pelnelio.oohaction.R;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionAdapter extends BaseAdapter {
	
	/**
	 * The list is read when a row is bound and again when a cell is tapped, so a tap uses whatever
	 * entry sits at that index at the time of the tap.
	 */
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
	/**
	 * Passed unchanged as the "log" extra to ActiondetailActivity.
	 */
	private boolean mgo = false;
	private ProgressDialog pd;
	/**
	 * When false, taps on either cell do nothing.
	 */
	private boolean mgo1 = false;
	private int mlog;
	public ActionAdapter(Activity aActivity, Context context, List<worksListBean> aList,boolean alog,boolean alog1) {
		
		this.mList = aList;
		mContext = context;
		mActivity = aActivity;
		inflater = LayoutInflater.from(mContext);
		this.mLogoImage = ImageLoader.GetObject(mContext);  
		// One dialog serves every upData call; it is cancelable, so the user can dismiss it while
		// a request is running.
		pd=new ProgressDialog(mActivity);
		pd.setMessage(mContext.getText(R.string.pd_loading));
		pd.setCancelable(true);
		mgo = alog;
		mgo1 = alog1;
	}

	@Override
	public int getCount() {
		// Two entries per row, rounded up: 5 entries give 5/2 + 5%2 = 2 + 1 = 3 rows, and 0
		// entries give 0 rows.
		return mList.size()/2+mList.size()%2;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a bean; row p covers mList entries 2p and 2p+1.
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
	 * Caches both cells and both titles of one row, so recycled views skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout logImage1;
		TextView mytitle1;
		RelativeLayout logImage2;
		TextView mytitle2;
		
		
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		  ViewHolder viewHolder = null;   
          // 如果没有缓存的View，就初始化一个View   
          if (convertView == null) {   
              viewHolder = new ViewHolder();   
              convertView = inflater.inflate(R.layout.actionlistitem, null);   
              viewHolder.logImage1 = (RelativeLayout) convertView.findViewById(R.id.action_item_layout1);
              viewHolder.mytitle1 = (TextView) convertView.findViewById(R.id.action_item_text1);
              viewHolder.logImage2 = (RelativeLayout) convertView.findViewById(R.id.action_item_layout2);
              viewHolder.mytitle2 = (TextView) convertView.findViewById(R.id.action_item_text2);      
              convertView.setTag(viewHolder);   
          } else {   
            // 直接取得缓存的View   
            viewHolder = (ViewHolder) convertView.getTag();   
          }
        // The left entry always exists because getCount rounds up: with 5 entries, row 2 maps to
        // entry 4.
        worksListBean worksList1 = mList.get(position*2);
      
        // 获取图片Drawable   
        viewHolder.logImage1.setTag(worksList1.Getimageurl());
        Drawable drawable = mLogoImage.loadNetDrawable(worksList1.Getimageurl(),
        		new KImageCallback(viewHolder.logImage1));   
        // A non-null result is applied at once; otherwise a recycled view keeps its old background
        // until the callback replaces it.
        if(drawable != null)
        {
        	
        	 viewHolder.logImage1.setBackgroundDrawable(drawable);
        	
        	 
        }
        viewHolder.mytitle1.setText(worksList1.Gettitle());
        

        viewHolder.logImage1.setOnClickListener(new View.OnClickListener(){    
            public void onClick(View v) {
            	
            	// Uses the captured row index to read mList at tap time, not the bean bound above.
            	if(mgo1){
            	Intent seta= new Intent(mActivity,ActiondetailActivity.class);
    			Bundle bundle=new Bundle();
    			bundle.putString("id", mList.get(position*2).Getid());
    			bundle.putString("url", mList.get(position*2).Getimagebigurl());
    			bundle.putString("title", mList.get(position*2).Gettitle());
    			bundle.putBoolean("log", mgo);
    			seta.putExtras(bundle);
    			mActivity.startActivity(seta);
            	}
	            }   
	      });
        
        // The right cell is bound only when entry 2p+1 exists: with 5 entries, row 2 would need
        // entry 5, so this block is skipped.
        if(mList.size()>position*2+1){
             worksListBean worksList2 = mList.get(position*2+1);
		      
		        // 获取图片Drawable   
		        viewHolder.logImage2.setTag(worksList2.Getimageurl());
		        Drawable drawable1 = mLogoImage.loadNetDrawable(worksList2.Getimageurl(),
		        		new KImageCallback(viewHolder.logImage2));   
		        if(drawable1 != null)
		        {
		           viewHolder.logImage2.setBackgroundDrawable(drawable1);
		           
		      
		        }
		        viewHolder.mytitle2.setText(worksList2.Gettitle());
		        
        
	        viewHolder.logImage2.setOnClickListener(new View.OnClickListener(){    
	            public void onClick(View v) {
	            	
		            if(mgo1){
		            Intent seta= new Intent(mActivity,ActiondetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("id", mList.get(position*2+1).Getid());
					bundle.putString("url", mList.get(position*2+1).Getimagebigurl());
					bundle.putString("title", mList.get(position*2+1).Gettitle());
					bundle.putBoolean("log", mgo);
					seta.putExtras(bundle);
	    			mActivity.startActivity(seta);
		            }
		            }   
	            	 
		      });
        
        }
        
        // INVISIBLE keeps the empty right half taking up space, so a lone left cell keeps its
        // width. A recycled view's stale right cell is also hidden here.
        if(mList.size()>position*2+1){
        	viewHolder.logImage2.setVisibility(View.VISIBLE);
        	
        }else{
        	viewHolder.logImage2.setVisibility(View.INVISIBLE);
        }
        	
        return convertView;
				
		
	}

	/**
	 * Holds the view, not the position; the image is set only while the view still shows the item
	 * whose URL its tag holds.
	 */
	class KImageCallback implements ImageCallback {
		RelativeLayout logImage;

		public KImageCallback(RelativeLayout logImage) {
			this.logImage = logImage;
		}

		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			if (imageUrl.equals(this.logImage.getTag())) this.logImage.setBackgroundDrawable(imageDrawable);
			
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
