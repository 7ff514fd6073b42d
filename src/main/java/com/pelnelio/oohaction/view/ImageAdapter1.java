/*
 * Maps each adapter position straight to an index into ids, so getCount is fixed at the array
 * length and getItem and getItemId both just echo the position. Every page is inflated from one
 * layout. The MainActivity passed to the constructor is kept so the finish button can call its
 * CloseActivity.
 */
package com.pelnelio.oohaction.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.pelnelio.oohaction.MainActivity;
import com.pelnelio.oohaction.R;

/** The five guide pages; the last one carries the finish button. */
public class ImageAdapter1 extends BaseAdapter {
	private static final int[] ids = { R.drawable.aone, R.drawable.btwo,
			R.drawable.cthree, R.drawable.dfour, R.drawable.efive };
	private LayoutInflater mInflater;
	private MainActivity mActivity;

	public ImageAdapter1(Context context, MainActivity activity) {
		mInflater = LayoutInflater.from(context);
		mActivity = activity;
	}

	public int getCount() {
		return ids.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item1, null);
		}
		((ImageView) convertView.findViewById(R.id.imgViews1)).setImageResource(ids[position]);
		Button finish = (Button) convertView.findViewById(R.id.switch_finish1);
		// Visibility is set on every call, not only when a view is inflated, so a reused view
		// keeps no stale button. With five ids only position 4 shows it; positions 0 to 3 hide it.
		finish.setVisibility(position == ids.length - 1 ? View.VISIBLE : View.GONE);
		finish.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mActivity.CloseActivity();
			}
		});
		return convertView;
	}
}
