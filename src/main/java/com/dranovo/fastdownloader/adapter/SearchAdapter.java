/*
 * Shows Track search results in list or grid rows and opens MenuActivity from a video row's menu
 * button. The constructor picks the row layout from BaseActivity.sLayout; getView inflates it once
 * per recycled view and caches its child views in a ViewHolder. Each bind puts the Track itself on
 * the menu button, so onClick reads it straight from the tag with no lookup. Video and non-video
 * tracks differ: only videos show the menu button, time, views and, in list mode, likes.
 */
package com.dranovo.fastdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.activity.MenuActivity;
import com.dranovo.fastdownloader.model.Track;

public class SearchAdapter extends MyBaseAdapter implements View.OnClickListener {

	private static class ViewHolder {
		private TextView title;
		private TextView time;
		private TextView views;
		private TextView likes;
		private TextView publishedAt;
		private ImageView image;
		private ImageButton menuToggleButton;
	}

	/**
	 * Default list row; replaced by the grid row in the constructor when sLayout is nonzero.
	 */
	private int mLayoutId = R.layout.row_search_video;
	/**
	 * Holds the same object as the inherited BaseActivity ctx, which this field hides.
	 */
	private Context ctx;
	private boolean isGrid = false;

	public SearchAdapter(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		isGrid = BaseActivity.sLayout != 0;
		if (isGrid) {
			mLayoutId = R.layout.row_search_video_grid;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(mLayoutId, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.views = (TextView) view.findViewById(R.id.views);
			holder.likes = (TextView) view.findViewById(R.id.likes);
			holder.publishedAt = (TextView) view
					.findViewById(R.id.titlePublishedAt);
			holder.menuToggleButton = (ImageButton) view
					.findViewById(R.id.menuButton);
			holder.image = (ImageView) view.findViewById(R.id.thumbnail);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Track track = getItem(position);
		// The Track is stored on the button, so onClick needs no position or cursor.
		holder.menuToggleButton.setTag(track);
		holder.menuToggleButton.setOnClickListener(this);

		holder.title.setText(track.getName());
		// In grid mode the publish text view is not touched.
		if (!isGrid) {
			holder.publishedAt.setText(track.getPublisgedAt());
		}

		// Visibility is reset on every bind so a recycled view does not keep the previous track's
		// state; a hidden button means onClick runs only for videos.
		if (track.isVideo()) {
			holder.menuToggleButton.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.views.setVisibility(View.VISIBLE);
			// likes is null-checked, as the inflated row may have no likes view.
			if (!isGrid && holder.likes != null) {
				holder.likes.setVisibility(View.VISIBLE);
				holder.likes.setText(track.getLikesCount());
			}
			holder.time.setText(track.getDuration());
			holder.views.setText(track.getViewsCount());
		} else {
			holder.menuToggleButton.setVisibility(View.GONE);
			if (!isGrid && holder.likes != null) {
				holder.likes.setVisibility(View.GONE);
			}
			holder.time.setVisibility(View.GONE);
			holder.views.setVisibility(View.GONE);
		}
		// Cleared first so a recycled row does not show the previous thumbnail while the new one
		// loads.
		holder.image.setImageBitmap(null);
		mImageUtil.loadImage(track.getThumbnailURL(), holder.image);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			// The tag is the Track set in getView for this row.
			Track track = (Track) v.getTag();
			ctx.startActivity(new Intent(ctx, MenuActivity.class).putExtra(
					"EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_IS_FAVORITE", false));
		}
	}
}
