/*
 * Shows a paged list of works for Variable.user_id, requested from the "get_my_work" endpoint 20
 * rows at a time and appended to one list shared with the adapter. onCreate prepares the list and
 * footer and loads page 1 behind the progress dialog. The scroll listener asks for further pages
 * when the footer is reached. Each page runs in a fresh NetTask, whose onPostExecute parses the
 * reply, saves the server's total in m_list_num and maps each item, with its first picture and
 * active state, into a bean. It then refreshes the list and resets the footer. mEnablePullLoad
 * blocks a second scroll-started load while one runs.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.adapter.UserWorksAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWorksActivity extends Activity {

	private Context m_Context;
	private View moreView;
	private ProgressDialog pd;
	private ListView m_list;
	private Button m_back;
	private TextView m_title;
	
	private UserWorksAdapter m_adapater;
	/**
	 * 1-based page requested next; raised by the scroll listener and lowered again in
	 * onPostExecute when that page fails.
	 */
	private int m_page = 1;
	/**
	 * Rows per page, sent as "pTotal".
	 */
	private int m_pagenum = 20;
	
	private boolean mEnablePullLoad = false; // 上拉刷新
	private TextView mFootTextView;
	private ProgressBar mfootProgressBar;
	/**
	 * Total from the last successful reply; while it is 0, the listener never asks for more pages.
	 */
	private int m_list_num = 0;
	
	private NetTask mNetTask;
	
	/**
	 * Rendered directly by the adapter; NetTask appends to it and then calls notifyDataSetChanged.
	 */
	private List<worksListBean> m_workslistbean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.userworksview);
		
		m_Context = this;
		
		pd = new ProgressDialog(this);
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);
		
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		mfootProgressBar = (ProgressBar) moreView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		mfootProgressBar.setVisibility(View.INVISIBLE);
		
		m_workslistbean = new ArrayList<worksListBean>();
		
		m_list = (ListView) findViewById(R.id.user_activat_ls);
		// Added before setAdapter; false stops the footer from being clicked or selected.
		m_list.addFooterView(moreView, null, false);
		
		m_adapater = new UserWorksAdapter(this,this,m_workslistbean);
		m_list.setAdapter(m_adapater);
		m_list.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						// A page loads only when scrolling is idle or flinging, the footer is the
						// last visible row, no load runs, and loaded rows are below the total. For
						// a total of 25: after page 1, 21 - 1 = 20 < 25, so page 2 loads; then 25
						// rows equal the total and loading ends.
						Log.v("==================", scrollState+"");
						// the footer view is counted by getCount(), so it is left out when comparing with the total
						if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
								&& m_list.getLastVisiblePosition() == (m_list.getCount() - 1) 
								&& !mEnablePullLoad
								&& m_list.getCount() - m_list.getFooterViewsCount() < m_list_num) {
							// 加载更多操作
							m_page = m_page + 1;
							// The loading flag is set before the request, so scroll events during
							// it cannot start a duplicate load.
							addLoadMore();
							Log.v("++++++++++222222", "+================");
							// Keeps the dialog hidden; progress shows in the footer.
							upData(false);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
		
		m_back = (Button)findViewById(R.id.top_user_activat_left);
		m_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserWorksActivity.this.finish();
			}
		});
		
		m_title = (TextView)findViewById(R.id.user_activat_title);
		m_title.setText(getString(R.string.user_ooh_title));
		upData(true);
	}
	
	
	/**
	 * Performs a single page request; a fresh instance is made each time because an AsyncTask runs
	 * only once.
	 */
	class NetTask extends AsyncTask<Object, Integer, String>{
		private String m_url;
		private int m_num = 0;
		private boolean m_showlog = false;
		
		@Override
		protected String doInBackground(Object... params) {
			String type = "get_my_work";// 此处为接口名称
			
			String key = Constant.getKey(type);
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("uid", Variable.user_id);
				// Read on the worker thread, after any increment by the scroll listener.
				jsonObject.put("page", m_page);
				jsonObject.put("pTotal", m_pagenum);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String param = jsonObject.toString();
			// A null result is handled in onPostExecute as a network failure.
			String json = HttpUtil.RequestGetData(type, key, param);
			
			return json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Runs on the UI thread and classifies the reply by substring: success on "nErrCode":0, a
		 * server error toasting nDescription on any other "nErrCode", and a network failure
		 * otherwise or on null. Each case closes the dialog and ends with removeLoadMore.
		 */
		@Override
		protected void onPostExecute(String result) {
			// A failed next page gives its number back, so the next scroll asks for it again.
			if (m_page > 1 && (result == null || result.indexOf("\"nErrCode\":0") < 0)) m_page--;
	
			if(result == null){
				pd.dismiss();
				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(m_Context,
						dialogstring, Toast.LENGTH_LONG).show();
				removeLoadMore();
			}else{
				pd.dismiss();
				if (result.indexOf("\"nErrCode\":0") >= 0) {
					try {
						JSONObject jsonObj = new JSONObject(result).getJSONObject("nResult");
						
						String total = jsonObj.getString("total");
						
						// Overwritten on each successful page; compared by the scroll listener
						// with the loaded row count.
						m_list_num = Integer.parseInt(total);
						
						JSONArray jsonObj1 = jsonObj.getJSONArray("data");
						String id = "";
						// This type is the item's own field, unrelated to the endpoint name built
						// in doInBackground.
						String type ="";
						String brand ="";
						String work_name ="";
						String topic = "";
						String is_active = "";
						
						for(int i=0;i<jsonObj1.length();i++){
							
							JSONObject tempJson = jsonObj1.optJSONObject(i);
							id  = tempJson.getString("id");
							type = tempJson.getString("type");
							brand = tempJson.getString("brand");
							work_name = tempJson.getString("work_name");
							topic = tempJson.getString("topic");
							is_active = tempJson.getString("is_active");
							
							// An item without "work_pics" throws here and ends the loop; an empty
							// array builds no picture address for that row.
							JSONArray jsonObj2 = tempJson.getJSONArray("work_pics");
							
							// only the first picture is used
							String pic = "";
							for(int j=0;j<jsonObj2.length();j++){
								
								JSONObject tempJson1 = jsonObj2.optJSONObject(j);
								// The picture path from the reply is joined to a fixed site
								// address.
								pic = "http://www.site.example/" + tempJson1.getString("pic");
								break;
							}
							worksListBean temp = new worksListBean();
							
							temp.Setid(id);
							temp.Settype(type);
							temp.Setname(work_name);
							temp.Setcompany(brand);
							temp.Setimageurl(pic);
							temp.Settopic(topic);
							// Only the exact string "0" marks a work inactive; any other value
							// counts as active.
							if(is_active.equals("0")){
								temp.Setactive(false);
							}else{
								temp.Setactive(true);
							}
								
							m_workslistbean.add(temp);
							
						}
						
						
					} catch (JSONException e) {
					}
					// If an item fails to parse, earlier items from the page stay in the list and
					// are still shown.
					m_adapater.notifyDataSetChanged();
					pd.dismiss();
				} else if (result.indexOf("\"nErrCode\"") >= 0) {
					// Stays empty, so the toast is blank, if nDescription cannot be read.
					String temp = "";
					try {
						JSONObject jsonObj = new JSONObject(result);
						temp = jsonObj.getString("nDescription");
					} catch (JSONException e) {

					}
					pd.dismiss();
					Toast.makeText(m_Context,
							temp, Toast.LENGTH_LONG).show();
				} else {
					pd.dismiss();
					String dialogstring = getString(R.string.net_faile);
					Toast.makeText(m_Context,
							dialogstring, Toast.LENGTH_LONG).show();
				}
				removeLoadMore();
			}
		}

	}
	
	
	/**
	 * Cancels the previous task first; with cancel(true) its onPostExecute never runs, so only the
	 * newest reply is applied.
	 */
	private void upData(boolean ashow) {
		if (ashow == true) {
			pd.show();
		}

		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		
		mNetTask = new NetTask();
		mNetTask.execute((Object[]) null);
	}
	
	/**
	 * Ignored if a load is already marked; otherwise shows the spinner and hides the hint.
	 */
	public void addLoadMore() {
		if (!mEnablePullLoad) {
			mEnablePullLoad = true;
			mfootProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Ignored unless a load is marked; otherwise shows the hint again and hides the spinner.
	 */
	public void removeLoadMore() {
		if (mEnablePullLoad) {
			mEnablePullLoad = false;
			mFootTextView.setVisibility(View.VISIBLE);
			mfootProgressBar.setVisibility(View.INVISIBLE);
		}
	}
	
}
