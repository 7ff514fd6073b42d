/*
 * Binds works beans to list rows showing an image, name, author, weekly and total vote counts, and
 * organization. Tapping a row opens WorksdetailActivity with the work's id and title. Tapping the
 * vote button sends a "work_vote" request when a user name is set, or otherwise calls
 * Variable.m_activity.StartActivitys(). A vote records the row in m_index_log, shows the shared
 * progress dialog, cancels any running NetTask and starts a new one. On a zero nErrCode,
 * onPostExecute copies the new vote counts into the bean at m_index_log and redraws the list;
 * otherwise it shows the reply's nDescription or a network failure toast.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.Image.ImageLoader;
import com.pelnelio.oohaction.Interface.ImageCallback;
import com.pelnelio.oohaction.R;
import com.pelnelio.oohaction.WorksdetailActivity;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class worksindexAdapter extends BaseAdapter
{
    private int mlog;
    public Context mContext;
    private LayoutInflater inflater;
    private Activity mActivity;
    private List<worksListBean> mList;
    protected boolean bShowLogo=true;
    private ImageLoader mLogoImage;
    private ProgressDialog pd;
    
	public worksindexAdapter(Activity aActivity,Context context, List<worksListBean> list)
    {
        this.mList = list;
        mContext = context;
        mActivity = aActivity;
        inflater = LayoutInflater.from(mContext);
        mLogoImage = ImageLoader.GetObject(mContext);
        // The dialog is created on the parent of mActivity, so this adapter expects an activity
        // that is hosted inside another.
        pd = new ProgressDialog(mActivity.getParent());
        pd.setMessage(mContext.getText(R.string.pd_loading));
        pd.setCancelable(true);
    }
	
	@Override
    public int getCount()
	{
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public void notifyDataSetChanged()
    {
    	bShowLogo=true;
        super.notifyDataSetChanged();
    } 
    
    
    public boolean isShowLogo()
    {
		return bShowLogo;
	}

	public void setShowLogo(boolean bShowLogo)
	{
		mLogoImage.cancel();
		this.bShowLogo = bShowLogo;
	}    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder=null;
        if (convertView==null) {
        	viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.worksindexlistitem,null);
            viewHolder.logImage 		= (ImageView)convertView.findViewById(R.id.works_index_item_image);
            viewHolder.mytitle=(TextView) convertView.findViewById(R.id.works_index_item_text1);
            viewHolder.myauthor=(TextView) convertView.findViewById(R.id.works_index_item_text2);
            viewHolder.myweeknum=(TextView) convertView.findViewById(R.id.works_index_item_texts4);
            viewHolder.myallnum=(TextView) convertView.findViewById(R.id.works_index_item_texts5);
            viewHolder.myorganizational=(TextView) convertView.findViewById(R.id.works_index_item_text3);
            viewHolder.mytupiao=(Button) convertView.findViewById(R.id.works_index_item_button);
            viewHolder.mall_layout=(RelativeLayout) convertView.findViewById(R.id.works_index_item_layout);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();  
        }

       // position is final here, so both listeners use it directly and always target the bean
       // bound to this row.
       final worksListBean  bean = mList.get(position);
       // The URL tag lets KImageCallback ignore loads that finish after the view was recycled for
       // another bean.
       viewHolder.logImage.setTag(bean.Getimageurl());
       Drawable draw = mLogoImage.loadNetDrawable(bean.Getimageurl(),
		new KImageCallback(viewHolder.logImage));
       if (draw != null)
        {
  			viewHolder.logImage.setImageDrawable(draw);
  		}else
  		{
  			viewHolder.logImage.setImageResource(R.drawable.tab_button_bg);
  		}
       viewHolder.mytitle.setText(bean.Getname());
       viewHolder.myauthor.setText(bean.Getauthor());
       viewHolder.myweeknum.setText(bean.Getweeknum());
       viewHolder.myallnum.setText(bean.Getallnum());
       viewHolder.myorganizational.setText(bean.Getorganizational());
       

      viewHolder.mytupiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name of one character or less counts as no user; for example, "a" goes to
				// StartActivitys while "ab" votes.
				if(Variable.user_name.length()>1){
					// Stored so onPostExecute knows which bean gets the new vote counts.
					m_index_log=position;
					upData(mList.get(position).Getid());
				}else{
					 Variable.m_activity.StartActivitys();
				}
				
			}
		});
      
      viewHolder.mall_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The detail screen receives the work's id and name under the keys "id" and
				 // "title".
				 Intent seta = new Intent(mActivity,WorksdetailActivity.class);
				    Bundle bundle=new Bundle();
				    bundle.putString("id", mList.get(position).Getid());
				    bundle.putString("title", mList.get(position).Getname());
				    seta.putExtras(bundle);
				    mActivity.startActivity(seta);
			}
		});
      
      return convertView;
    }  

	class ViewHolder 
	{
		ImageView logImage;
		TextView mytitle;
		TextView myauthor;
		TextView myweeknum;
		TextView myallnum;
		TextView myorganizational;
		Button mytupiao;
		RelativeLayout mall_layout;
	}
	
    class KImageCallback implements ImageCallback {
    
	   
		ImageView logImage;
	    
		public KImageCallback(ImageView logImage) {
			this.logImage = logImage;
		}

		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			if (imageUrl.equals(logImage.getTag())) logImage.setImageDrawable(imageDrawable);
		}
		             
	}
    /**
     * Row of the latest vote tap; it is shared by all rows and overwritten on each vote.
     */
    private int m_index_log=0;
	private NetTask mNetTask;
    private void  upData(String aid)
    {
    	pd.show();
    	// Only the newest request stays tracked; a running task is cancelled before it is
    	// replaced.
    	if (mNetTask!=null)
    		mNetTask.cancel(true);
        mNetTask = new NetTask(aid);
        mNetTask.execute((Object[]) null);
    }
    
    /**
     * Only redraws the list; the bean's counts are already updated in onPostExecute before this
     * runs.
     */
    private void  changeall(){
    	 notifyDataSetChanged();
    }
    
    class NetTask extends AsyncTask<Object, Integer, String>
	{
    	
		private NetTask(String aid) {
			worksid = aid;
		}
		
		private String worksid ; 
			
		
		@Override
		protected String doInBackground(Object... params) 
		{
			String json;
			
			// The key comes from Constant.getKey for this type, and the body is the JSON {wid,
			// uid} built below.
			String type = "work_vote";
			String key = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("wid", worksid);
				jsonObject.put("uid", Variable.user_id);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			String param = jsonObject.toString();
			json = HttpUtil.RequestGetData(type,key,param);	
			return json;
		}

		 @Override
		 protected void onPreExecute()
		 {
			 super.onPreExecute();         
		 }
		 
		 @Override
		 protected void onPostExecute(String result)
		 { 
			 // A null reply from HttpUtil is reported as a network failure and stops here.
			 if(result==null){
				 pd.dismiss();
		 		 String dialogstring=mContext.getString(R.string.net_faile);
				 Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG).show();
				 return;
			 }
			 pd.dismiss();
			 if (result.indexOf("\"nErrCode\":0")>=0){
				 try {
						// Example: {"nErrCode":0,"nResult":{"vote_count":"12","wvote_count":"3"}}
						// sets allnum to 12 and weeknum to 3. If parsing fails, the counts stay
						// unchanged, but the success toast and redraw still happen.
						JSONObject   jsonObj = new JSONObject(result).getJSONObject("nResult");
						String vote_count=jsonObj.getString("vote_count");
						String wvote_count=jsonObj.getString("wvote_count");
						(mList.get(m_index_log)).Setallnum(vote_count);
						(mList.get(m_index_log)).Setweeknum(wvote_count);
				 }catch (JSONException e) {
				 }
				 
				 String dialogstring=mContext.getString(R.string.vote_ok);
				 Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG).show();
				 
				 changeall();
			 }
			 else       
			 {
				 // If nDescription can't be read, temp stays empty and an empty toast is shown.
				 if (result.indexOf("\"nErrCode\"")>=0) 
			 	 {
					String temp = "";
					try {
						JSONObject   jsonObj = new JSONObject(result);
						
						temp=jsonObj.getString("nDescription");
					} catch (JSONException e1) {
					}
					 pd.dismiss();
					 Toast.makeText(mContext, temp, Toast.LENGTH_LONG).show();
			 	 }
				 else 
				 {
					 // A reply with no nErrCode at all is treated the same as no reply.
					 pd.dismiss();
					 String dialogstring=mContext.getString(R.string.net_faile);
					 Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG).show();
				 }
			 }
		 }	 
	}
    
    
 }
