/*
 * Binds cursor rows of recently viewed tracks into list or grid rows and opens a menu screen for a
 * tapped row. The constructor fixes the row layout from BaseActivity.sLayout, and newView inflates
 * it. bindView lets the superclass fill the from/to columns, then sets duration, publish text and
 * thumbnail and stores the cursor position on the menu button. onClick moves the shared cursor to
 * that position, builds a Track with MySql.initTrackLastView and starts MenuActivity marked as
 * coming from the last-view list.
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

public class LastViewAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	/**
	 * Layout for newView; the grid row replaces the passed rowLayout when sLayout is nonzero.
	 */
	private int row;
	private boolean isGrid = false;
	private Context ctx;
	private MyImageUtil mMyImageUtil;

	public LastViewAdapter(FragmentActivity context, int rowLayout, Cursor cursor, String[] from, int[] to) {
		super(context, rowLayout, cursor, from, to, 0);
		this.row = rowLayout;
		this.ctx = context;
		this.mInflater = LayoutInflater.from(context);
		this.mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		// Read once here; changing sLayout later does not switch this instance.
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
		// The superclass fills mapped views first; the columns read below must exist or
		// getColumnIndex returns -1.
		super.bindView(view, context, c);
		ImageButton menuToggleButton = (ImageButton) view.findViewById(R.id.menuButton);
		TextView duration = (TextView) view.findViewById(R.id.time);
		TextView titlePublishedAt = (TextView) view.findViewById(R.id.titlePublishedAt);
		String publishedAt = c.getString(c.getColumnIndex("publishedAt"));
		String thumbURL = c.getString(c.getColumnIndex("artwork"));
		String durationValue = c.getString(c.getColumnIndex("track_duration"));
		// The row position goes on the button, and onClick uses it to put the cursor back on this
		// row.
		menuToggleButton.setTag(c.getPosition());
		menuToggleButton.setOnClickListener(this);

		// Visibility is set on every bind so recycled rows always show the button and time.
		menuToggleButton.setVisibility(View.VISIBLE);
		duration.setVisibility(View.VISIBLE);
		duration.setText(durationValue);

		ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
		// Cleared first so a recycled row drops its old image before loadImage sets the new one.
		thumbnailView.setImageBitmap(null);
		mMyImageUtil.loadImage(thumbURL, thumbnailView);
		titlePublishedAt.setText(publishedAt);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer pos = (Integer) v.getTag();
			Cursor cursor = getCursor();
			// The shared cursor stays at pos after this.
			cursor.moveToPosition(pos);
			Track track = MySql.initTrackLastView(cursor);

			// Unlike the downloaded adapter, no EXTRA_IS_DOWNLOADED is added.
			ctx.startActivity(new Intent(ctx, MenuActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_IS_FAVORITE", false)
					.putExtra("EXTRA_FROM_LAST_VIEW", true));
		}

	}
}
