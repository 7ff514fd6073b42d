/*
 * Shows an auto-scrolling banner strip above a paged list of activities fetched from the server.
 * onCreate builds the views and starts two background tasks. NetTask loads one page of list items
 * into m_workslistbean. NetTask1 loads the banner list, then takes each banner image from the disk
 * cache through Getphontnames1; it downloads the first missing image and re-runs the same loop
 * when that download ends. When the footer scrolls into view and more items remain, m_page goes up
 * and the next page loads, and mEnablePullLoad blocks a second page request until the reply
 * arrives.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnelio.oohaction.adapter.ActionAdapter;
import com.pelnelio.oohaction.bean.worksListBean;
import com.pelnelio.oohaction.net.HttpUtil;
import com.pelnelio.oohaction.tools.Common;
import com.pelnelio.oohaction.tools.Constant;
import com.pelnelio.oohaction.tools.Variable;
import com.pelnelio.oohaction.view.ImageAdapter;
import com.pelnelio.oohaction.view.ViewFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pagetwoActivity extends Activity {

	private Context mContext;
	/**
	 * 1-based page number sent with the next list request; it is raised before a next-page load
	 * and lowered again if that load fails.
	 */
	private int m_page = 1;
	/**
	 * Page size, sent as pTotal.
	 */
	private int m_pagenum = 20;

	private List<worksListBean> m_workslistbean;
	private ActionAdapter m_adapater;
	private MyAdapter m_MyAdapter;
	/**
	 * Banner URLs still waiting for a bitmap, used as a queue; its head is the banner at index
	 * mBitmap.size() in MyAdapter's parallel lists.
	 */
	private ArrayList<String> m_image_url;
	private View moreView;
	private ProgressBar mfootProgressBar;
	private TextView mFootTextView;
	/**
	 * True while a next page is loading and the footer spinner shows; the scroll listener starts
	 * no new page while it is set.
	 */
	private boolean mEnablePullLoad = false;
	private NetTask mNetTask;
	private NetTask1 mNetTask1;
	/**
	 * Total item count from the last successful list reply; it stays 0 until then, so no next page
	 * is asked for before the first page arrives.
	 */
	private int m_list_num = 0;

	private ListView m_list;
	private Button m_camera_button;
	private ViewFlow viewFlow;
	private ProgressDialog pd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.action);
		mContext = this;

		m_image_url = new ArrayList<String>();

		// The dialog is built on the parent activity returned by getParent, not on this one.
		pd = new ProgressDialog(this.getParent());
		pd.setMessage(getText(R.string.pd_loading));
		pd.setCancelable(true);

		m_camera_button = (Button) findViewById(R.id.main_action_button);
		m_camera_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent seta = new Intent(pagetwoActivity.this,
						CannertoolActivity.class);
				startActivity(seta);
			}
		});

		m_MyAdapter = new MyAdapter(mContext);

		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		// ImageAdapter fills the banner until SetFlowView swaps in MyAdapter with the downloaded
		// bitmaps.
		viewFlow.setAdapter(new ImageAdapter(this));
		viewFlow.setmSideBuffer(1);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(1);
		viewFlow.startAutoFlowTimer();

		this.moreView = getLayoutInflater().inflate(R.layout.xlistview_footer,
				null);
		mfootProgressBar = (ProgressBar) this.moreView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFootTextView = (TextView) this.moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mfootProgressBar.setVisibility(View.INVISIBLE);

		m_workslistbean = new ArrayList<worksListBean>();
		m_list = (ListView) findViewById(R.id.action_ls);
		// The footer is added before setAdapter, which older platform versions require; passing
		// false keeps it from being selectable.
		m_list.addFooterView(this.moreView, null, false);
		m_adapater = new ActionAdapter(this, this, m_workslistbean, true, true);
		m_list.setAdapter(m_adapater);
		m_list.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				Log.v("==================", scrollState + "");
				boolean loadMore = scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING;

				if (loadMore) {
					// getCount includes the footer, so this holds only when the footer itself is
					// the last visible row.
					if (m_list.getLastVisiblePosition() == m_list.getCount() - 1) {
						if (!mEnablePullLoad) {
							// Once the loaded items reach the server total, for example 40 of 40,
							// no further page is requested.
							if (m_workslistbean.size() < m_list_num) {
								// The page number is raised before the request because NetTask
								// reads m_page when it builds its parameters.
								m_page = m_page + 1;
								addLoadMore();
								Log.v("++++++++++222222", "+================");
								upData(false);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		// Banner list and first list page load in parallel; only the list request shows the
		// progress dialog.
		upData1(0, "");
		upData(true);
	}

	/**
	 * anum picks the NetTask1 mode; aurl is read only in mode 1.
	 */
	private void upData1(int anum, String aurl) {
		if (mNetTask1 != null) {
			mNetTask1.cancel(true);
		}
		mNetTask1 = new NetTask1(anum, aurl);
		mNetTask1.execute((Object[]) null);
	}

	private void upData(boolean ashow) {
		if (ashow) {
			pd.show();
		}
		// A running request is cancelled first, and AsyncTask then skips its onPostExecute, so a
		// stale reply neither appends items nor lowers m_page.
		if (mNetTask != null) {
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask();
		mNetTask.execute((Object[]) null);
	}

	class NetTask extends AsyncTask<Object, Integer, String> {

		private String m_url;
		private int m_num = 0;
		private boolean m_showlog = false;

		/**
		 * Sends the list request with the current page and page size, for example page 3 as
		 * {"page":3,"pTotal":20}, together with the request type and its key.
		 */
		protected String doInBackground(Object... params) {

			String type = "get_act_list";
			String key = Constant.getKey(type);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("page", m_page);
				jsonObject.put("pTotal", m_pagenum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param = jsonObject.toString();
			return HttpUtil.RequestGetData(type, key, param);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		private NetTask() {
		}

		protected void onPostExecute(String result) {
			// A failed next page gives its number back, so the next scroll asks for it again.
			if (m_page > 1 && (result == null || result.indexOf("\"nErrCode\":0") < 0)) m_page--;
			if (result == null) {
				pd.dismiss();
				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
						.show();
				removeLoadMore();
			} else {
				pd.dismiss();
				// Success is recognised by the substring nErrCode 0 in the raw reply before any
				// JSON is parsed.
				if (result.indexOf("\"nErrCode\":0") >= 0) {
					try {
						JSONObject jsonObj = new JSONObject(result)
								.getJSONObject("nResult");
						String total = jsonObj.getString("total");
						// The total is stored even when an item below fails to parse, and items
						// appended before a JSONException stay in the list.
						m_list_num = Integer.parseInt(total);
						JSONArray jsonObj1 = jsonObj.getJSONArray("data");
						for (int i = 0; i < jsonObj1.length(); ++i) {
							JSONObject tempJson = jsonObj1.optJSONObject(i);
							String id = tempJson.getString("id");
							String title = tempJson.getString("title");
							// Relative img and bigimg paths become full URLs by prefixing the
							// image host.
							String image = "http://www.images.example/"
									+ tempJson.getString("img");
							String imagebig = "http://www.images.example/"
									+ tempJson.getString("bigimg");
							worksListBean temp = new worksListBean();
							temp.Setid(id);
							temp.Settitle(title);
							temp.Setimageurl(image);
							temp.Setimagebigurl(imagebig);
							m_workslistbean.add(temp);
						}
					} catch (JSONException e) {
					}
					m_adapater.notifyDataSetChanged();
					pd.dismiss();
				} else {
					// A reply carrying a nonzero nErrCode shows the server's nDescription; a reply
					// without one shows the generic network-failure text.
					if (result.indexOf("\"nErrCode\"") >= 0) {
						String temp = "";
						try {
							JSONObject jsonObj = new JSONObject(result);
							temp = jsonObj.getString("nDescription");
						} catch (JSONException e) {
						}
						pd.dismiss();
						Toast.makeText(mContext, temp, Toast.LENGTH_LONG)
								.show();
					} else {
						pd.dismiss();
						String dialogstring = getString(R.string.net_faile);
						Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
								.show();
					}
				}
				// The footer returns to its idle hint on any reply, success or not, as it does above for none.
				removeLoadMore();
			}
		}
	}

	class NetTask1 extends AsyncTask<Object, Integer, String> {

		private String m_url;
		private int m_num = 0;

		/**
		 * Mode 0 fetches the banner list; mode 1 downloads the image at aurl under the same
		 * md5-plus-.jpg name that Getphontnames1 looks up.
		 */
		private NetTask1(int anum, String aurl) {
			m_num = anum;
			m_url = aurl;
		}

		protected String doInBackground(Object... params) {
			if (m_num == 0) {
				String type = "get_activity";
				String key = Constant.getKey(type);
				return HttpUtil.RequestGetData1(type, key);
			} else {
				if (m_num == 1) {
					String filename = Common.getmymd5(m_url) + ".jpg";
					return HttpUtil.GetPhoto5(m_url, filename);
				}
			}
			// Any other mode returns null, which onPostExecute reports as a network failure.
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			// In mode 1 a null result also ends the download chain, so the remaining queued
			// banners get no bitmap.
			if (result == null) {
				String dialogstring = getString(R.string.net_faile);
				Toast.makeText(mContext, dialogstring, Toast.LENGTH_LONG)
						.show();
			} else {

				if (m_num == 0) {
					if (result.indexOf("\"nErrCode\":0") >= 0) {
						try {
							JSONArray jsonObj1 = new JSONObject(result)
									.getJSONArray("nResult");
							for (int i = 0; i < jsonObj1.length(); ++i) {
								JSONObject tempJson = jsonObj1
										.getJSONObject(i);
								String id = tempJson.getString("id");
								String title = tempJson.getString("title");
								String img = "http://www.images.example/"
										+ tempJson.getString("bigimg");
								m_image_url.add(img);
								m_MyAdapter.id.add(id);
								m_MyAdapter.murl.add(img);
								m_MyAdapter.title.add(title);
							}
						} catch (JSONException e) {
						}

						// Take cached banners in order; the first missing one is downloaded and loading resumes afterwards
						int num = m_image_url.size();
						// Each pass reads the queue head; with three URLs where only the third is
						// uncached, two bitmaps are added and the third download starts.
						for (int i = 0; i < num; ++i) {
							Bitmap tempbitmap = Getphontnames1(m_image_url
									.get(0));
							if (tempbitmap == null) {
								// The loop resumes in the mode-1 branch when this download
								// finishes.
								upData1(1, m_image_url.get(0));
								pd.dismiss();
								return;
							} else {
								m_image_url.remove(0);
								m_MyAdapter.mBitmap.add(tempbitmap);
							}
						}
						// This point is reached only when every banner had a cached bitmap.
						m_MyAdapter.notifyDataSetChanged();
						SetFlowView();
						pd.dismiss();
					} else {
						String temp = getString(R.string.net_faile);
						pd.dismiss();
						Toast.makeText(mContext, temp, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					if (m_num == 1) {
						int num = m_image_url.size();
						for (int i = 0; i < num; ++i) {
							Bitmap tempbitmap = Getphontnames1(m_image_url.get(0));
							// The head is dropped only when it is the URL this task just fetched;
							// any other missing head starts its own download.
							if (tempbitmap == null && m_image_url.get(0).equals(m_url)) {
								// Just downloaded and still not a picture: this banner is left out.
								int skip = m_MyAdapter.mBitmap.size();
								m_image_url.remove(0);
								m_MyAdapter.id.remove(skip);
								m_MyAdapter.murl.remove(skip);
								m_MyAdapter.title.remove(skip);
							} else if (tempbitmap == null) {
								upData1(1, m_image_url.get(0));
								pd.dismiss();
								return;
							} else {
								m_image_url.remove(0);
								m_MyAdapter.mBitmap.add(tempbitmap);
							}
						}
						m_MyAdapter.notifyDataSetChanged();
						SetFlowView();
					}
				}
			}
		}
	}

	public void addLoadMore() {
		// The guard makes repeated calls harmless and marks a page load as running.
		if (!mEnablePullLoad) {
			mEnablePullLoad = true;
			mfootProgressBar.setVisibility(View.VISIBLE);
			mFootTextView.setVisibility(View.INVISIBLE);
		}
	}

	public void removeLoadMore() {
		// Clearing the flag lets the scroll listener start the next page again.
		if (mEnablePullLoad) {
			mEnablePullLoad = false;
			mFootTextView.setVisibility(View.VISIBLE);
			mfootProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	private void SetFlowView() {

		// With no bitmap loaded yet, the banner keeps its earlier adapter.
		if (m_MyAdapter.mBitmap.size() > 0) {
			viewFlow.stopAutoFlowTimer();
			viewFlow.setAdapter(m_MyAdapter);
			viewFlow.setTimeSpan(4500);
			// The side buffer is sized from the bitmap count plus one.
			viewFlow.setmSideBuffer(m_MyAdapter.mBitmap.size() + 1);
			viewFlow.setSelection(1);
			viewFlow.startAutoFlowTimer();
			m_MyAdapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

		public Context mcontext;
		private LayoutInflater inflater;
		public ArrayList<Bitmap> mBitmap;
		public ArrayList<String> id;
		public ArrayList<String> title;
		public ArrayList<String> murl;

		public MyAdapter(Context context) {
			mcontext = context;
			inflater = LayoutInflater.from(mcontext);
			mBitmap = new ArrayList<Bitmap>();
			id = new ArrayList<String>();
			title = new ArrayList<String>();
			murl = new ArrayList<String>();
		}

		/**
		 * Only banners that already have a bitmap are counted, so id, title and murl entries past
		 * that count are not shown.
		 */
		public int getCount() {
			return mBitmap.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused; a new row is inflated only when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.image_item, null);
			}
			if (mBitmap.size() > 0) {
				ImageView myview = (ImageView) convertView
						.findViewById(R.id.imgView);
				myview.setImageDrawable(new BitmapDrawable(mBitmap
						.get(position)));
				// position is captured so a tap opens the detail screen with that banner's id, URL
				// and title, plus log set to true.
				myview.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent seta = new Intent(pagetwoActivity.this,
								ActiondetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", m_MyAdapter.id.get(position));
						bundle.putString("url", m_MyAdapter.murl.get(position));
						bundle.putString("title", m_MyAdapter.title.get(position));
						bundle.putBoolean("log", true);
						seta.putExtras(bundle);
						startActivity(seta);
					}
				});

				TextView mytext=(TextView) convertView
						.findViewById(R.id.item_text);
				mytext.setText(title.get(position));
			}
			return convertView;
		}
	}

	/**
	 * Returns null when the cached file for the URL does not exist under the bailingooh folder of
	 * external storage.
	 */
	public Bitmap Getphontnames1(String url) {
		Bitmap bitmap = null;
		String filename = Common.getmymd5(url) + ".jpg";
		String streamName = Environment.getExternalStorageDirectory()
				.toString() + "/bailingooh/" + filename;
		File mfile = new File(streamName);
		if (mfile.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the image size, so the sample factor can be picked
			// before any pixels load.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(streamName, opts);
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			// The image is shrunk toward a height of 150 pixels; a 600-pixel-tall file gives 4,
			// and anything under 150 gives 0, which is raised to 1.
			int be = (int) (opts.outHeight / (float) 150);
			if (be <= 0) {
				be = 1;
			}
			opts.inSampleSize = be;
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;

			bitmap = BitmapFactory.decodeFile(streamName, opts);
		}
		return bitmap;
	}

	/**
	 * Back is consumed here, other keys go on; Back only opens the exit confirmation, and the activity
	 * finishes only from its positive button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("是否要退出软件？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// The shared activity's SetDatas runs before this activity
									// finishes.
									Variable.m_activity.SetDatas();
									finish();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							}).show();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
