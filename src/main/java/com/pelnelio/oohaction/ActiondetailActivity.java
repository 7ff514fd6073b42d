/*
 * Shows an activity's detail screen: a header image with a title, and a reply list that loads one
 * page at a time from the "get_act_reply" request. onCreate reads the id, url, title and log
 * extras. It sets the header from a cached file or starts NetTask1 to download it, then starts the
 * first NetTask. Scrolling to the footer raises m_page and runs NetTask again. Each NetTask
 * appends its page to m_workslistbean, which the ActionAdapter displays, and records the server's
 * total so loading stops once every item is shown.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.adapter.ActionAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiondetailActivity extends Activity {

	private Context mContext;
	private ProgressDialog pd;
	private String m_title;
	private String m_image_url;//背景图的地址
	/**
	 * Guards against overlapping page loads: addLoadMore sets it before a next-page request and
	 * removeLoadMore clears it when NetTask finishes, so the scroll listener starts no second
	 * request while one is pending.
	 */
	private boolean mEnablePullLoad = false;//是否正在加载更多
	private String m_aid;

	// 等待加载更多
	private TextView mFootTextView;
	private ProgressBar mfootProgressBar;
	private View moreView;
	/**
	 * Set from the "total" field of every successful reply; until the first reply it stays 0, so
	 * no extra page can be requested.
	 */
	private int m_list_num = 0;//页面中的展示数据总量
	/**
	 * One-based page number that NetTask reads in the background; the scroll listener raises it
	 * before the request starts.
	 */
	private int m_page = 1;
	private int m_pagenum  = 20;// 每页的列表数量


	private Button m_back;//返回的
	/**
	 * The same list object is handed to the adapter, so NetTask adds to it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<worksListBean> m_workslistbean;
	private ImageView m_top_cent_view;//中间的图片
	private ListView m_list;
	private TextView m_top_title;//上边的title字
	private ActionAdapter m_adapater;
	private RelativeLayout m_top_image;
	private Button m_right_but;
	private NetTask mNetTask;
	private NetTask1 mNetTask1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actiondetail);
		mContext = this;
		Bundle bunde = this.getIntent().getExtras();
		// The starting intent must carry extras, because getExtras() is used without a null check.
		m_aid = bunde.getString("id");
		m_image_url = bunde.getString("url");
		m_title = bunde.getString("title");
		boolean mlog = bunde.getBoolean("log");
		pd = new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);

		m_back = (Button) this.findViewById(R.id.top_action_detail_left);
		m_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_top_cent_view = (ImageView) this.findViewById(R.id.action_detail_imgView3);
		m_right_but = (Button) this.findViewById(R.id.top_action_detail_right);
		m_right_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent seta = new Intent(ActiondetailActivity.this,
						CannertoolActivity.class);
				ActiondetailActivity.this.startActivity(seta);
			}
		});
		// When the "log" extra is false the right button is hidden, but it still takes up its
		// layout space.
		if(!mlog){
			m_right_but.setVisibility(Button.INVISIBLE);
		}
		m_top_image = (RelativeLayout) this.findViewById(R.id.action_detail_image);
		m_top_title = (TextView) this.findViewById(R.id.action_detail_title_text);


		// 加载更多的布局
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		mfootProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
		// 等待加载更多 隐藏
		mfootProgressBar.setVisibility(View.INVISIBLE);

		m_workslistbean = new ArrayList<worksListBean>();
		m_list = (ListView) this.findViewById(R.id.action_detail_ls);
		// The footer is added before setAdapter and cannot be selected; it holds the progress bar
		// and hint that addLoadMore and removeLoadMore swap.
		m_list.addFooterView(moreView, null, false);
		m_adapater = new ActionAdapter(this,this,m_workslistbean,false,false);
		m_list.setAdapter(m_adapater);

		m_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v("==================",scrollState+"");
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
					// 判断滚动到底部
					if (m_list.getLastVisiblePosition() == m_list.getCount() - 1) {
						// With total 45 and 20 per page, the first page gives 20 < 45, which loads
						// page 2. Page 2 brings the list to 40 < 45, which loads page 3. At 45 the
						// list stops requesting.
						if (!mEnablePullLoad&& m_workslistbean.size()< m_list_num) {
							m_page++;
							// 加载更多
							addLoadMore();
							Log.v("++++++++++222222","+================");
							upData(false);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The header is set before the first page is requested. Only that first request shows the
		// progress dialog.
		SettopImage(m_image_url, m_title);
		upData(true);
	}

	
	/**
	 * Cancels any pending page request before starting a new one; a cancelled AsyncTask does not
	 * reach onPostExecute, so its result is never appended.
	 */
	private void upData(boolean ashow){
		if(ashow){
			pd.show();
		}
		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask();
		mNetTask.execute((Object[]) null);
	}
	
	/**
	 * Runs the header download, cancelling any earlier download first.
	 */
	private void upData1(String aurl){
		if (mNetTask1 != null) {
			mNetTask1.cancel(true);
		}
		mNetTask1 = new NetTask1(aurl);
		mNetTask1.execute((Object[]) null);
	}
	// 加载更多
	public void addLoadMore() {
		// Only acts on the idle state, so repeated calls while a load is pending change nothing.
		if (!mEnablePullLoad) {
			mEnablePullLoad = true;
			mfootProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setVisibility(View.INVISIBLE);
		}
	}

	// 加载完成
	public void removeLoadMore() {
		// Restores the footer hint and ends the pending state, which lets the next scroll to the
		// bottom request another page.
		if (mEnablePullLoad) {
			mEnablePullLoad = false;
			mFootTextView.setVisibility(View.VISIBLE);
			mfootProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns the decoded header image from external storage, or null when the file is absent. The
	 * file name is Common.getmymd5 of the URL plus ".jpg", the same name NetTask1 passes to the
	 * download.
	 */
	public Bitmap Getphontnames1(String aurl) {
		String filename = Common.getmymd5(aurl) + ".jpg";

		String netjpgpath = Environment.getExternalStorageDirectory().toString()
				+ "/bailingooh/" + filename;

		File netjpg = new File(netjpgpath);
		Bitmap tempbitmap = null;
		if (netjpg.exists()) {
			// 先只读取尺寸，按高度约150像素计算缩放比例
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			tempbitmap = BitmapFactory
					.decodeFile(netjpgpath, options);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// For a 600-pixel-tall file, 600 / 150 gives 4, so about a quarter of the height is
			// decoded. A 100-pixel file gives 0, which becomes 1.
			int sampleSize = (int) (options.outHeight  / 150f);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			tempbitmap = BitmapFactory
					.decodeFile(netjpgpath, options);
		}
		return tempbitmap;
	}

	/**
	 * Sets the title in either case. Only a missing or undecodable cached image triggers a
	 * download.
	 */
	private void SettopImage(String aurl,String atitle)
	{
        Bitmap tempbitmap =	Getphontnames1(aurl);
		if (tempbitmap != null) {
			m_top_cent_view.setImageDrawable(new BitmapDrawable(tempbitmap));
		}
		else
		{
			upData1(aurl);
		}
		m_top_title.setText(atitle);
	}

	/**
	 * "id":"6", "articleId":"8", "actId":"3", "name":"sentence",
	 * "img":"upload\/article\/icon\/201308131004286356.jpeg"
	 * 
	 **/
	class NetTask extends AsyncTask<Object, Integer, String> {

		private String m_url;
		private int m_num = 0;
		private boolean m_showlog = false;

		private NetTask() {
		}

		@Override
		protected String doInBackground(Object... params) {

			// Builds the request body from the activity's aid, the current m_page and the page
			// size, then sends it with the key Constant gives for this request type.
			String type = "get_act_reply";
			String key = Constant.getKey(type);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("aid", m_aid);
				jsonObject.put("page", m_page);
				jsonObject.put("pTotal", m_pagenum);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = jsonObject.toString();
			return HttpUtil.RequestGetData(type, key, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed next page gives its number back, so the next scroll asks for it again.
			if (m_page > 1 && (result == null || result.indexOf("\"nErrCode\":0") < 0)) m_page--;
			// A null result is treated as a network failure. The dialog is dismissed and the
			// footer is reset, so scrolling can retry.
			if (result == null) {

				pd.dismiss();

				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
						.show();
				removeLoadMore();
			} else {

				pd.dismiss();

				// Success is recognized by the literal text "nErrCode":0 in the raw reply, checked
				// before any parsing.
				if (result.indexOf("\"nErrCode\":0") >= 0) {// 成功执行
					try {
						JSONObject jsonObj1 = new JSONObject(result);
						JSONObject jsonObj2 = jsonObj1.getJSONObject("nResult")
								.getJSONObject("reply");
						String total = jsonObj2.getString("total");
						// Overwritten on every page, so the scroll check always compares against
						// the latest total from the server.
						m_list_num = Integer.parseInt(total);
						JSONArray jsonObj3 = jsonObj2.getJSONArray("data");
						for (int i = 0; i < jsonObj3.length(); i++) {
							JSONObject temp_json = jsonObj3.optJSONObject(i);
							String id = temp_json.getString("id");
							String title = temp_json.getString("name");
							// The relative "img" path is prefixed with a fixed host to form the
							// image URL the bean stores.
							String image = "http://www.adsite.example/" + temp_json.getString("img");
							worksListBean tempbean = new worksListBean();
							tempbean.Setid(id);
							tempbean.Settitle(title);
							tempbean.Setimageurl(image);
							// Items are appended, never replaced, so the list grows page by page.
							// If a JSON error occurs partway through, the items added before it
							// stay in the list.
							m_workslistbean.add(tempbean);
						}

					} catch (JSONException e) {
					}
					
					m_adapater.notifyDataSetChanged();
					pd.dismiss();

				} else if (result.indexOf("\"nErrCode\"") >= 0) {// 回传错误原因
					String temp = "";
					try {
						JSONObject jsonObj1 = new JSONObject(result);
						temp = jsonObj1.getString("nDescription");

					} catch (JSONException e) {
					}
					pd.dismiss();

					Toast.makeText(mContext, temp, Toast.LENGTH_LONG).show();
				} else {// 其它错误
					pd.dismiss();

					String dialogstring = getString(R.string.net_faile);
					Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
							.show();
				}

				// Runs for every non-null reply, so the pending flag never stays set after a
				// response.
				removeLoadMore();

			}

		}

	}
	

	class NetTask1 extends AsyncTask<Object, Integer, String> {
		private String m_url;
		private int m_num = 0;

		/**
		 * Keeps the image URL that doInBackground turns into the cache file name.
		 */
		private NetTask1(String aurl) {
			m_url = aurl;
		}

		@Override
		protected String doInBackground(Object... params) {
			String filename = Common.getmymd5(m_url) + ".jpg";
			// A null return is handled as a failed download in onPostExecute; any other result
			// leads to a reload from disk.
			return HttpUtil.GetPhoto5(m_url, filename);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
						.show();
			} else {
				// Reloads the image through the same cache path as SettopImage instead of using
				// the returned string.
				Bitmap tempbitmap = Getphontnames1(m_image_url);
				if (tempbitmap != null) {
					m_top_cent_view.setImageDrawable(new BitmapDrawable(
							tempbitmap));
				}
			}
		}
	}

}
