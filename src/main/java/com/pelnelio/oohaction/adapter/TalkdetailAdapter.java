/*
 * Shows one reply per row with the poster's email, the reply text and a floor label. The label
 * counts down from the total set by SetAllNum, so the first row carries the highest number. The
 * suffix mlou is read once from R.string.lou and appended to each number. Like the other adapters,
 * it holds an ImageLoader, a ProgressDialog and a NetTask that posts a works id with the user id
 * and reports the result in a toast.
 */
package com.pelnelio.oohaction.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class TalkdetailAdapter extends BaseAdapter {
	
	private List<worksListBean> mList;
	public Context mContext;
	private Activity mActivity;
	protected boolean bShowLogo = true;
	private ImageLoader mLogoImage;
	private LayoutInflater inflater; // 用来创建View   
	private NetTask mNetTask;
	private boolean mgo = false;
	private ProgressDialog pd;
	private int mlog;
	/**
	 * The suffix appended to every floor number, loaded once in the constructor.
	 */
	private String mlou = "";
	/**
	 * Total floor count; it stays 0 until SetAllNum is called.
	 */
	private int m_all_num = 0;
	public TalkdetailAdapter(Activity aActivity, Context context, List<worksListBean> aList) {
		
		this.mList = aList;
		mContext = context;
		mActivity = aActivity;
		inflater = LayoutInflater.from(mContext);
		this.mLogoImage = ImageLoader.GetObject(mContext);  
		mlou = mContext.getString(R.string.lou);
		pd=new ProgressDialog(mActivity);
		pd.setMessage(mContext.getText(R.string.pd_loading));
		pd.setCancelable(true);
	}

	@Override
	public int getCount() {
		// One row per entry.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public void notifyDataSetChanged() {
		// Resets the flag on every refresh before the list redraws.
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

	
	class ViewHolder {
		TextView mytitle1;
		TextView mytitle2;
		TextView mytitle3;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		  ViewHolder viewHolder = null;   
          // 如果没有缓存的View，就初始化一个View   
          if (convertView == null) {   
              viewHolder = new ViewHolder();   
              convertView = inflater.inflate(R.layout.talkdetaillistitem, null);   
              viewHolder.mytitle1 = (TextView) convertView.findViewById(R.id.talk_detail_item_text1);
              viewHolder.mytitle2 = (TextView) convertView.findViewById(R.id.talk_detail_item_text2);
              viewHolder.mytitle3 = (TextView) convertView.findViewById(R.id.talk_detail_item_text3);              
              convertView.setTag(viewHolder);   
          } else {   
            // 直接取得缓存的View   
            viewHolder = (ViewHolder) convertView.getTag();   
          }
          worksListBean worksList = mList.get(position);
        viewHolder.mytitle1.setText(worksList.Getemail());
        viewHolder.mytitle2.setText(worksList.Getcontent());
        // Floor = total minus row: with m_all_num 10, row 0 shows 10 and row 3 shows 7. Left at 0,
        // the rows read 0, -1, -2 and so on.
        int num = m_all_num - position;
        // Adding an int to a String concatenates them, giving for example 7 followed by the lou
        // text.
        String temp = num+mlou;
        viewHolder.mytitle3.setText(temp);
       
       
        	
        return convertView;
				
		
	}

	class KImageCallback implements ImageCallback {
		RelativeLayout logImage;

		public KImageCallback(RelativeLayout logImage) {
			this.logImage = logImage;
		}

		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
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
				String json = HttpUtil.RequestGetData(type, key, param);
				return json;
			}

			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(String result) {
				
				// A null result means the request failed; the dialog is dismissed and net_faile is
				// shown.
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
	
	/**
	 * 设置楼数
	 * @param anum
	 */
	public void SetAllNum(int anum)
	{
		// Takes effect on the next getView calls; rows already on screen keep their old labels
		// until notifyDataSetChanged rebinds them.
		m_all_num = anum;
	}
}
