/*
 * Fills comment rows from Track items with the text, author, posting date and author picture.
 * Recycled rows reuse their looked-up views through a ViewHolder tag, and pictures load
 * asynchronously.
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
 * Comment rows: the text is the track's title, the author its channel.
 */
public class CommentAdapter extends MyBaseAdapter {

	private static class ViewHolder {
		private TextView text;
		private TextView author;
		private TextView date;
		private ImageView image;
	}

	public CommentAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.row_comment, parent, false);
			holder = new ViewHolder();
			// The comment text goes into the view with id title, the same id the category cells
			// use for their name.
			holder.text = (TextView) view.findViewById(R.id.title);
			holder.author = (TextView) view.findViewById(R.id.author);
			holder.date = (TextView) view.findViewById(R.id.titlePublishedAt);
			holder.image = (ImageView) view.findViewById(R.id.thumbnail);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Track comment = getItem(position);
		holder.text.setText(comment.getTitle());
		holder.author.setText(comment.getChannelTitle());
		// The date is shown exactly as the Track stores it; nothing here formats it.
		holder.date.setText(comment.getPublisgedAt());
		// Cleared before loading so a recycled row never shows the previous author's picture.
		holder.image.setImageBitmap(null);
		mImageUtil.loadImage(comment.getThumbnailURL(), holder.image);
		return view;
	}
}
