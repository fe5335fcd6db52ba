/*
 * Fills category grid cells from the adapter's Track items. Recycled cells keep their looked-up
 * views in a ViewHolder tag, and each thumbnail is loaded asynchronously by the inherited image
 * loader.
 */
package com.dranovo.fastdownloader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.model.Track;

/**
 * Category grid cells: the category's picture and name.
 */
public class CategoryAdapter extends MyBaseAdapter {

	private static class ViewHolder {
		private TextView title;
		private ImageView image;
	}

	public CategoryAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh cell is inflated and searched for its views; a recycled one already carries
		// its holder in the tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.row_category, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.image = (ImageView) view.findViewById(R.id.thumbnail);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Track category = getItem(position);
		holder.title.setText(category.getTitle());
		// Clearing first stops a recycled cell from showing the previous category's picture until
		// the new one arrives.
		holder.image.setImageBitmap(null);
		mImageUtil.loadImage(category.getThumbnailURL(), holder.image);
		return view;
	}
}
