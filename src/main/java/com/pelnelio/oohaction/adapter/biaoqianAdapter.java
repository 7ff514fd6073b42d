/*
 * Lays out a flat list of works beans as rows of three tag buttons, each labelled with a bean's
 * title. getCount rounds the bean count up to whole rows, and getView maps row position p to the
 * list indices 3p, 3p+1 and 3p+2, hiding slots past the end of the list. Tapping a button passes
 * that bean's mList index to the hosting FabuActivity through SetBiaoqian, so the activity given
 * to the constructor must be a FabuActivity.
 */
package com.pelnelio.oohaction.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelnelio.oohaction.FabuActivity;
import com.pelnelio.oohaction.Image.ImageLoader;
import com.pelnelio.oohaction.Interface.ImageCallback;
import com.pelnelio.oohaction.R;
import com.pelnelio.oohaction.bean.worksListBean;

import java.util.List;

public class biaoqianAdapter extends BaseAdapter
{
    private int mlog;
    public Context mContext;
    private LayoutInflater inflater;
    private Activity mActivity;
    private List<worksListBean> mList;
    protected boolean bShowLogo=true;
    private boolean mgo=false;
    private ImageLoader mLogoImage;
    
	public biaoqianAdapter(Activity aActivity,Context context, List<worksListBean> list)
    {
        this.mList = list;
        mContext = context;
        mActivity = aActivity;
        inflater = LayoutInflater.from(mContext);
        this.mLogoImage = ImageLoader.GetObject(mContext);
    }
	
	// Each row holds three tags; a partial last row counts as a full row.
	@Override
    public int getCount()
	{
		int atemp=0;
		// Example: 7 beans give 7/3 = 2 plus 1 for the remainder, so 3 rows; 6 beans give 2 rows;
		// an empty list gives 0 rows.
		atemp=mList.size()%3==0?0:1;
		return mList.size()/3+atemp;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the row index, not a bean.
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

	/**
	 * Pending image loads are cancelled before the flag is stored.
	 */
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
            convertView = inflater.inflate(R.layout.biaoqianitem,null);
            viewHolder.biaoqian1=(Button) convertView.findViewById(R.id.biaoqian_text1);
            viewHolder.biaoqian2=(Button) convertView.findViewById(R.id.biaoqian_text2);
            viewHolder.biaoqian3=(Button) convertView.findViewById(R.id.biaoqian_text3);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();  
        }

       // Slot k of a row shows item position*3+k only when that index exists in mList; else it is hidden.
       if(mList.size()>position*3){
    	   viewHolder.biaoqian1.setVisibility(View.VISIBLE);
    	   viewHolder.biaoqian1.setText(mList.get(position*3).Gettitle());
    	   // Listeners are set again on every bind, so a recycled button always reports the index
    	   // of the bean it now shows.
    	   viewHolder.biaoqian1.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			setData(position*3);
    		}
    	});
       }
       if(mList.size()>position*3+1){
    	   viewHolder.biaoqian2.setVisibility(View.VISIBLE);
    	   viewHolder.biaoqian2.setText(mList.get(position*3+1).Gettitle());
    	   viewHolder.biaoqian2.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			setData(position*3+1);
        		}
        	});
       }else{
    	   // INVISIBLE keeps the button's space, so the remaining buttons in a short last row stay
    	   // in their columns.
    	   viewHolder.biaoqian2.setVisibility(View.INVISIBLE);
       }
       if(mList.size()>position*3+2){
    	   viewHolder.biaoqian3.setVisibility(View.VISIBLE);
    	   viewHolder.biaoqian3.setText(mList.get(position*3+2).Gettitle());
    	   viewHolder.biaoqian3.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			setData(position*3+2);
        		}
        	});
       }else{
    	   viewHolder.biaoqian3.setVisibility(View.INVISIBLE);
       }
	       return convertView;
    }
    
    /**
     * The cast throws ClassCastException if the adapter was built with any other activity type.
     */
    private void setData(int anum){
    	((FabuActivity) mActivity).SetBiaoqian(anum);
    }
	
    class ViewHolder 
	{
		Button biaoqian1;
		Button biaoqian2;
		Button biaoqian3;
	}
	
    class KImageCallback implements ImageCallback {
    
	   
		RelativeLayout logImage;
	    
		public KImageCallback(RelativeLayout logImage) {
			this.logImage = logImage;
		}

		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			// Sets the loaded drawable as the layout's background without comparing the URL.
			logImage.setBackgroundDrawable(imageDrawable);
		}
		             
	}
    
    
 }
