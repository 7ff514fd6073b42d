/*
 * Supplies exactly three views, all showing the same stock drawable, and reuses a recycled view
 * when one is passed in.
 */
package com.pelnelio.oohaction.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnelio.oohaction.R;

/** Placeholder banners shown until the real activity banners are downloaded. */
public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	public ImageAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// The count is fixed, so positions 0 to 2 all show the same image.
		return 3;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null root drops the layout's own root layout params, so the
			// parent's defaults apply.
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		((ImageView) convertView.findViewById(R.id.imgView))
				.setImageResource(R.drawable.tempimage);
		return convertView;
	}
}
