/*
 * Feeds a list view with one row per worksListBean, showing the entry's content and time as two
 * text lines, with no image and no click handling. Rows reuse their inflated view through
 * ViewHolder. The class also carries a progress dialog, an image callback and a request task:
 * upData shows the dialog and starts NetTask, which sends the work id and current user id and
 * reports the reply in a toast.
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

public class UserMessageAdapter extends BaseAdapter {
	protected boolean bShowLogo = true;
	private LayoutInflater inflater;
	public Context mContext;
	/**
	 * Created in the constructor on the activity; upData shows it and every branch of
	 * NetTask.onPostExecute dismisses it.
	 */
	private ProgressDialog pd;
	private Activity mActivity;

	private ImageLoader mLogoImage; // 加载图片
	private List<worksListBean> mList;
	/**
	 * Keeps the running request so upData can cancel it before starting another.
	 */
	private NetTask mNetTask;
	private int mlog;

	/**
	 * The list is kept by reference; rows follow later changes to it once notifyDataSetChanged is
	 * called.
	 */
	public UserMessageAdapter(Activity aActivity, Context context,
			List<worksListBean> list) {
		mList = list;
		mContext = context;
		mActivity = aActivity;
		inflater = LayoutInflater.from(mContext);
		mLogoImage = ImageLoader.GetObject(mContext);
		pd = new ProgressDialog(mActivity);
		pd.setMessage(mContext.getText(R.string.pd_loading));
		pd.setCancelable(true);
	}

	@Override
	public int getCount() {
		// One row per entry; an empty list yields no rows.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		bShowLogo = true;
		super.notifyDataSetChanged();
	}

	public boolean isShowLogo() {
		return bShowLogo;
	}

	public void setShowLogo(boolean bShowLogo) {
		// Cancels the loader's pending work before storing the flag.
		mLogoImage.cancel();
		this.bShowLogo = bShowLogo;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only a fresh inflation looks up the two text views; a recycled view brings them back
		// through its tag.
		if (view == null) {

			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.usermessagelistitem, null);
			viewHolder.mytitle = (TextView) view
					.findViewById(R.id.user_message_item_text1);
			viewHolder.mytime = (TextView) view
					.findViewById(R.id.user_message_item_text2);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();

		}
		worksListBean bean = mList.get(position);

		// Both fields are set on every bind, so a recycled row never keeps the previous entry's
		// text.
		viewHolder.mytitle.setText(bean.Getcontent());
		viewHolder.mytime.setText(bean.Gettime());
		return view;
	}

	class ViewHolder {
		TextView mytitle;
		TextView mytime;
	}

	/**
	 * 图片加载成功，更新组件
	 */
	class KImageCallback implements ImageCallback {
		ImageView logImage;

		public KImageCallback(ImageView logImage) {
			super();
			this.logImage = logImage;
		}

		@Override
		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			// Sets the drawable on its view without comparing URLs, so whichever load finishes
			// last is shown.
			logImage.setImageDrawable(imageDrawable);
		}
	}

	/**
	 * 登录模块的网络请求。
	 */
	class NetTask extends AsyncTask<Object, Integer, String> {
		private String worksid;

		private NetTask(String aid) {
			worksid = aid;
		}

		@Override
		protected String doInBackground(Object... params) {
			String type = "user_login";
			String json;
			String param;
			String skey = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("wid", worksid);
				jsonObject.put("uid", Variable.user_id);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			param = jsonObject.toString();
			json = HttpUtil.RequestGetData(type, skey, param);
			return json;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		/**
		 * 请求完毕
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				pd.dismiss();
				String dialogstring = mContext
						.getString(R.string.net_faile);
				Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
						.show();
			} else {
				pd.dismiss();
				// The nErrCode substring picks the error branch; its nDescription is shown, or an
				// empty toast if parsing fails.
				if (result.indexOf("\"nErrCode\"") >= 0) {
					String temp = "";
					try {
						temp = new JSONObject(result).getString("nDescription");
					} catch (JSONException e1) {
					}
					pd.dismiss();
					Toast.makeText(mContext, temp, Toast.LENGTH_LONG).show();
				} else {
					pd.dismiss();
					String dialogstring = mContext
							.getString(R.string.net_faile);
					Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
							.show();

				}
			}

		}
	}

	/**
	 * 登录服务器
	 */
	private void upData(String aid) {
		pd.show();
		if (mNetTask != null) {
			// Cancelling the earlier task keeps its onPostExecute from running, leaving dialog
			// dismissal to the new task.
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask(aid);
		mNetTask.execute();
	}

}
