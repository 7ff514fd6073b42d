/*
 * Binds a list of works beans to list rows that show an image, name, type, company and topic, plus
 * a button whose look follows the bean's active flag. Tapping the button of an inactive work
 * records the row in m_index and calls upData, which shows the shared progress dialog, cancels any
 * running NetTask and starts a new one with the work's id. NetTask sends an "active_my_work"
 * request in the background. onPostExecute dismisses the dialog and, when the reply contains a
 * zero nErrCode, marks the bean at m_index active and redraws through changeall. Otherwise it
 * shows the reply's nDescription or a network failure toast.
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
import android.widget.Button;
import android.widget.ImageView;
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

public class UserWorksAdapter extends BaseAdapter
{
    private int mlog;
    public Context mContext;
    private LayoutInflater inflater;
    private Activity mActivity;
    private List<worksListBean> mList;
    /**
     * Set back to true by every notifyDataSetChanged call; setShowLogo also cancels pending
     * ImageLoader work before storing a new value.
     */
    protected boolean bShowLogo=true;
    private ImageLoader mLogoImage;
    private ProgressDialog pd;
    
	public UserWorksAdapter(Activity aActivity,Context context, List<worksListBean> list)
    {
        this.mList = list;
        mContext = context;
        mActivity = aActivity;
        inflater = LayoutInflater.from(mContext);
        mLogoImage = ImageLoader.GetObject(mContext);
        // One dialog is built per adapter and reused by every request; the request flow shows it
        // and onPostExecute dismisses it.
        pd = new ProgressDialog(mActivity);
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
        // Returns the row index rather than the bean, so callers needing data must read mList
        // themselves.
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder=null;
        // A holder is made only when a row is first inflated; recycled rows reuse it through the
        // view tag, so the findViewById lookups run once per row view.
        if (convertView==null) {
        	viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.useractivitatlistitem,null);
            viewHolder.logImage 		= (ImageView)convertView.findViewById(R.id.user_acitvat_item_image);
            viewHolder.mytitle=(TextView) convertView.findViewById(R.id.user_acitvat_item_text1);
            viewHolder.mytype=(TextView) convertView.findViewById(R.id.user_acitvat_item_text2);
            viewHolder.mycompany=(TextView) convertView.findViewById(R.id.user_acitvat_item_text3);
            viewHolder.mytopic=(TextView) convertView.findViewById(R.id.user_acitvat_item_text4);
            viewHolder.mytupiao=(Button) convertView.findViewById(R.id.user_acitvat_item_button);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();  
        }

       final worksListBean  bean = mList.get(position);
       // position is not final, so this copy is what the anonymous click listener captures.
       final int temp_position=position;
       // A non-null drawable is shown at once. On null, the placeholder stays until KImageCallback
       // sets the loaded image on this holder's ImageView, while it still shows this bean.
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
       viewHolder.mytype.setText(bean.Gettype());
       viewHolder.mycompany.setText(bean.Getcompany());
       viewHolder.mytopic.setText(bean.Gettopic());
       
      // Active works get the user_activat_ok background with the jihuo_no text, and inactive works
      // get user_activat_no with jihuo_yes; both branches set both values, so recycled rows never
      // keep the previous bean's state.
      if(bean.Getactive()){
    	  viewHolder.mytupiao.setBackgroundResource(R.drawable.user_activat_ok);
    	  String temp1=mContext.getString(R.string.jihuo_no);
    	  viewHolder.mytupiao.setText(temp1);
      }else{
    	  viewHolder.mytupiao.setBackgroundResource(R.drawable.user_activat_no);
    	  String temp1=mContext.getString(R.string.jihuo_yes);
    	  viewHolder.mytupiao.setText(temp1);
      }
      
      viewHolder.mytupiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so after changeall marks a bean active, further
				// taps on that row do nothing.
				if(!bean.Getactive()){
					m_index=temp_position;
					upData(mList.get(temp_position).Getid());
				}
			}
		});
      
      return convertView;
    }  

	class ViewHolder 
	{
		ImageView logImage;
		TextView mytitle;
		TextView mytype;
		TextView mycompany;
		TextView mytopic;
		Button mytupiao;
	}
	
    class KImageCallback implements ImageCallback {
    
	   
		ImageView logImage;
	    
		public KImageCallback(ImageView logImage) {
			this.logImage = logImage;
		}

		/**
		 * The URL is compared with the tag set in getView, so a load that finishes after the view
		 * was recycled for another bean is dropped.
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			if (imageUrl.equals(logImage.getTag())) logImage.setImageDrawable(imageDrawable);
		}
		             
	}
    /**
     * Row of the latest activation tap; changeall uses it when the reply arrives, so it always
     * refers to the most recent request.
     */
    private int m_index=0;
	private NetTask mNetTask;
    /**
     * Cancelling the old task before replacing it means only the newest request is tracked in
     * mNetTask.
     */
    private void  upData(String aid)
    {
    	pd.show();
    	if (mNetTask!=null)
    		mNetTask.cancel(true);
        mNetTask = new NetTask(aid);
        mNetTask.execute((Object[]) null);
    }
    
    /**
     * Flipping the flag first lets the redraw pick up the active background and text for that row.
     */
    private void  changeall(){
    	 (mList.get(m_index)).Setactive(true);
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
			
			String type = "active_my_work";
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
			// A null result is handled in onPostExecute as a network failure.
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
			 if(result==null){
				 pd.dismiss();
		 		 String dialogstring=mContext.getString(R.string.net_faile);
				 Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG).show();
				 return;
			 }
			 pd.dismiss();
			 // Success is a plain substring test, for example {"nErrCode":0,"nResult":{}} matches,
			 // while a reply with "nErrCode":3 falls through to the error branch.
			 if (result.indexOf("\"nErrCode\":0")>=0){
				 String dialogstring=mContext.getString(R.string.vote_ok);
				 Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG).show();
				 changeall();
			 }else       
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
