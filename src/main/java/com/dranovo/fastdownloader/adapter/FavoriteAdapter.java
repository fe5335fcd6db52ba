/*
 * Binds cursor rows of a playlist's tracks into list or grid rows and opens a menu screen for a
 * tapped row. The constructor fixes the row layout from BaseActivity.sLayout and keeps the
 * playlist name. bindView, after the superclass fills the from/to columns, sets duration, publish
 * text and thumbnail and stores the row's cursor position on the menu button. onClick moves the
 * shared cursor to that position, builds the Track with MySql.initTrack and starts MenuActivity
 * flagged as a favorite, passing the playlist name along.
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

public class FavoriteAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private int row;
	private boolean isGrid = false;
	private Context ctx;
	/**
	 * Passed unchanged to MenuActivity as EXTRA_PLAYLIST_NAME.
	 */
	private String mPlaylistName;
	private MyImageUtil mMyImageUtil;

	public FavoriteAdapter(FragmentActivity context, int rowLayout, Cursor cursor, String[] from, int[] to, String playlist) {
		super(context, rowLayout, cursor, from, to, 0);
		this.row = rowLayout;
		this.mPlaylistName = playlist;
		this.ctx = context;
		this.mInflater = LayoutInflater.from(context);
		this.mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		// Any nonzero sLayout selects the grid row; read once, so later changes do not affect this
		// instance.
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
		// The superclass fills the mapped views; the named columns below must exist in the cursor
		// or getColumnIndex returns -1.
		super.bindView(view, context, c);
		ImageButton menuToggleButton = (ImageButton) view.findViewById(R.id.menuButton);
		TextView duration = (TextView) view.findViewById(R.id.time);
		TextView titlePublishedAt = (TextView) view.findViewById(R.id.titlePublishedAt);
		String thumbURL = c.getString(c.getColumnIndex("artwork"));
		String durationValue = c.getString(c.getColumnIndex("track_duration"));
		String publishedAt = c.getString(c.getColumnIndex("publishedAt"));
		// Position, not a Track, is stored, so onClick must reread the cursor at that row.
		menuToggleButton.setTag(c.getPosition());
		menuToggleButton.setOnClickListener(this);

		// Unlike the last-view and downloaded adapters, the menu button's visibility is not set
		// here, so it keeps what the layout gives it.
		duration.setVisibility(View.VISIBLE);
		duration.setText(durationValue);

		ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
		// Cleared first so a recycled row does not show the old image while the new one loads.
		thumbnailView.setImageBitmap(null);
		mMyImageUtil.loadImage(thumbURL, thumbnailView);
		titlePublishedAt.setText(publishedAt);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer pos = (Integer) v.getTag();
			Cursor cursor = getCursor();
			// Moves the adapter's own cursor and leaves it at pos.
			cursor.moveToPosition(pos);
			// Uses initTrack, where the last-view and downloaded adapters use initTrackLastView
			// for their cursors.
			Track track = MySql.initTrack(cursor);

			ctx.startActivity(new Intent(ctx, MenuActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_IS_FAVORITE", true)
					.putExtra("EXTRA_PLAYLIST_NAME", mPlaylistName));
		}

	}
}
