/*
 * A base ArrayAdapter of Track items that gives subclasses the inflater, the MyApp singleton and
 * its image loader. Both constructors cast the context to BaseActivity, so any other Context
 * throws ClassCastException. Resource 0 is passed to ArrayAdapter, so a subclass has to override
 * getView, as SearchAdapter does.
 */
package com.dranovo.fastdownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.app.MyApp;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyImageUtil;

import java.util.ArrayList;

public class MyBaseAdapter extends ArrayAdapter<Track> {
	protected static final String TAG = "MyBaseAdapter";
	protected LayoutInflater mInflater;
	protected BaseActivity ctx;
	protected MyImageUtil mImageUtil;
	protected MyApp app;

	public MyBaseAdapter(Context ctx) {
		super(ctx, 0);
		this.ctx = (BaseActivity) ctx;
		mInflater = LayoutInflater.from(ctx);
		app = MyApp.getInstance();
		mImageUtil = app.getMyImageUtil();
	}

	public MyBaseAdapter(Context ctx, ArrayList<Track> objects) {
		// Same setup as the empty constructor, but the list starts with the given tracks.
		super(ctx, 0, objects);
		this.ctx = (BaseActivity) ctx;
		mInflater = LayoutInflater.from(ctx);
		app = MyApp.getInstance();
		mImageUtil = app.getMyImageUtil();
	}

} // end MyBaseAdapter
