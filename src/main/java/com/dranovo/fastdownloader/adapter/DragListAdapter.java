/*
 * Shows cursor rows in a drag-sort list and keeps a parallel list of row _id strings in display
 * order. The constructor walks the cursor once to seed dragModels with every row's _id. drop
 * passes the move to the superclass, then applies the same move to dragModels, so getDragModel
 * returns the order the user arranged. getView fills title and artwork through a cached
 * ViewHolder.
 */
package com.dranovo.fastdownloader.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.app.MyApp;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.dranovo.fastdownloader.utils.MyImageUtil;

import java.util.LinkedList;

public class DragListAdapter extends SimpleDragSortCursorAdapter {
	private static final String TAG = "DragListAdapter";
	protected LayoutInflater mInflater;
	private int mLayoutId;
	private MyImageUtil mMyImageUtil;
	private Context ctx;
	/**
	 * Row _ids where index i matches list position i; after construction only drop changes it.
	 */
	final LinkedList<String> dragModels = new LinkedList<String>();

	public DragListAdapter(Context context, int rowLayout, Cursor c, String[] from, int[] to, int flags) {
		super(context, rowLayout, c, from, to, flags);
		this.ctx = context;
		this.mInflater = LayoutInflater.from(context);
		this.mLayoutId = rowLayout;
		this.mMyImageUtil = MyApp.getInstance().getMyImageUtil();

		// An empty cursor leaves dragModels empty; after the loop the cursor sits past its last
		// row.
		if (c.moveToFirst()) {
			do {

				String id = c.getString(c.getColumnIndex("_id"));
				dragModels.add(id);
			} while (c.moveToNext());
		}
	}

	public LinkedList<String> getDragModel() {
		return dragModels;
	}

	@Override
	public void drop(int from, int to) {
		super.drop(from, to);

		Log.i("drop old", dragModels.toString());
		// Remove then insert, so `to` indexes the shortened list: ids [a,b,c] with drop(0,2)
		// become [b,c] then [b,c,a].
		String item = dragModels.remove(from);
		dragModels.add(to, item);
		Log.i("drop new", dragModels.toString());
	}

	private static class ViewHolder {
		private TextView title;
		private TextView desc;
		private ImageView image;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Views are looked up once per inflate; a recycled view brings its holder in its tag.
			view = mInflater.inflate(mLayoutId, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The item is the adapter's cursor placed at this row, read by column name.
		Cursor item = (Cursor) getItem(position);
		String vTitle = item.getString(item.getColumnIndex("track_name"));
		String thumbURL = item.getString(item.getColumnIndex("artwork"));
		holder.title.setText(vTitle);

		mMyImageUtil.loadImage(thumbURL, holder.image);

		return view;
	}


}
