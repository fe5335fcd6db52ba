/*
 * Binds cursor rows of tracks into list or grid rows and opens a menu screen for a tapped row,
 * flagged as downloaded. The constructor picks the row layout once from BaseActivity.sLayout,
 * newView inflates it, and bindView fills duration, publish text and thumbnail after the
 * superclass maps the from/to columns. bindView puts each row's cursor position in its menu button
 * tag. onClick moves the shared cursor back to that position, builds a Track with
 * MySql.initTrackLastView and starts MenuActivity with the track and flags.
 */
package com.dranovo.fastdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.activity.MenuActivity;
import com.dranovo.fastdownloader.app.MyApp;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyImageUtil;

public class DownloadedAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	/**
	 * Layout used by newView; in grid mode it is replaced, so the rowLayout argument is ignored
	 * there.
	 */
	private int row;
	private boolean isGrid = false;
	private Context ctx;
	private MyImageUtil mMyImageUtil;

	public DownloadedAdapter(FragmentActivity context, int rowLayout, Cursor cursor, String[] from, int[] to) {
		super(context, rowLayout, cursor, from, to, 0);
		this.row = rowLayout;
		this.ctx = context;
		this.mInflater = LayoutInflater.from(context);
		this.mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		// Any nonzero sLayout means grid; it is read only here, so a later change does not affect
		// this adapter.
		isGrid = BaseActivity.sLayout != 0;
		if (isGrid) {
			row = R.layout.row_video_grid;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		// The superclass fills the from/to mapped views first; the fields below are then set
		// directly from named columns.
		super.bindView(view, context, c);
		ImageButton menuToggleButton = (ImageButton) view.findViewById(R.id.menuButton);
		TextView duration = (TextView) view.findViewById(R.id.time);
		TextView titlePublishedAt = (TextView) view.findViewById(R.id.titlePublishedAt);
		// These column names must exist in the cursor, or getColumnIndex returns -1 and the read
		// fails.
		String publishedAt = c.getString(c.getColumnIndex("publishedAt"));
		String thumbURL = c.getString(c.getColumnIndex("artwork"));
		String durationValue = c.getString(c.getColumnIndex("track_duration"));
		// The row position is kept on the button so onClick can find the row; this adapter is the
		// listener for every row.
		menuToggleButton.setTag(c.getPosition());
		menuToggleButton.setOnClickListener(this);

		menuToggleButton.setVisibility(View.VISIBLE);
		duration.setVisibility(View.VISIBLE);
		duration.setText(durationValue);

		ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
		// Clearing first stops a recycled row from showing the previous row's image until
		// loadImage sets the new one.
		thumbnailView.setImageBitmap(null);
		mMyImageUtil.loadImage(thumbURL, thumbnailView);
		titlePublishedAt.setText(publishedAt);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer pos = (Integer) v.getTag();
			Cursor cursor = getCursor();
			// This moves the adapter's own cursor, and it stays at pos after the Track is read.
			cursor.moveToPosition(pos);
			Track track = MySql.initTrackLastView(cursor);

			// Extras mark the track as not a favorite, not from last view, and downloaded.
			ctx.startActivity(new Intent(ctx, MenuActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_IS_FAVORITE", false)
					.putExtra("EXTRA_FROM_LAST_VIEW", false).putExtra("EXTRA_IS_DOWNLOADED", true));
		}

	}
}
