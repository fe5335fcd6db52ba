/*
 * Lists playlists from MyProvider.PLAYLIST_URI through a CursorLoader and moves the intent's track
 * into the tapped playlist, replying RESULT_OK to the caller on success and RESULT_CANCELED
 * otherwise. A new playlist can be made through MakePlaylistActivity; the name it returns is
 * inserted by MySql on a worker thread, then the loader is restarted to refresh the list. Database
 * calls run on plain threads and post their results back through a Handler made on the main
 * thread.
 */
package com.dranovo.fastdownloader.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;

public class MoveToOtherPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Request code for MakePlaylistActivity, matched in onActivityResult.
	 */
	protected static final int REQUEST_CREATE_PLAYLIST = 3340;
	protected CustomCursorAdapter adapter;
	private String mMediaType ;
	private ListView list;
	private ImageView mNew;
	private LinearLayout mPrompt;
	private Track track ;
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, since window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		track = getIntent().getParcelableExtra("EXTRA_TRACK");
		// Without a track there is nothing to move, so the activity closes before building the
		// layout or starting the loader.
		if (track == null) {
			finish();
			return;
		}
		mMediaType = track.getType();
		setContentView(R.layout.activity_move_to_other_playlist);
		list = (ListView) findViewById(R.id.grid);
		mPrompt = (LinearLayout) findViewById(R.id.promptSec);
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);	
		mNew = (ImageView) findViewById(R.id.newButton);
		mNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoveToOtherPlaylistActivity.this,MakePlaylistActivity.class);
				startActivityForResult(intent, REQUEST_CREATE_PLAYLIST);
			}
		});
		initList();
	}

   	/**
   	 * The adapter starts with a null cursor and gets its data only when the loader delivers one.
   	 */
   	private void initList() {
		final String[] from = new String[] {"playlist_name"};
		final int[] to = new int[] {R.id.title};
		adapter = new CustomCursorAdapter(
				MoveToOtherPlaylistActivity.this,
				R.layout.row_add_to_playlist, 
				null, 
				from, 
				to,
				0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				if (c != null) {
					// Relies on the provider's cursor having a "playlist_name" column.
					String playlistName = c.getString(c.getColumnIndex("playlist_name"));
					addToPlaylist(playlistName);
				}
			}
		});
		// Loader id 12345 is the same one restarted after a playlist is created.
		getLoaderManager().initLoader(12345, null, this);
	}
   	
   	private void addToPlaylist(final String playlistName){
   		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Runs on the worker thread; only the boolean result is carried to the posted UI
				// runnable.
				final boolean moved = MySql.moveToPlaylist(getApplicationContext(), track, playlistName);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (moved) {
							Toast.makeText(MoveToOtherPlaylistActivity.this, track.getName()+" "+ getResources().getString(R.string.moved_to_playlist)+" "+playlistName, Toast.LENGTH_SHORT).show();
							// RESULT_OK is what MenuActivity checks for request 220 before
							// broadcasting a refresh; the activity closes on either outcome.
							setResult(Activity.RESULT_OK);
						}else{
							setResult(Activity.RESULT_CANCELED);
						}
						finish();
					}
				});
			}
		}).start();
   	}
   	
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = MyProvider.PLAYLIST_URI;
		return new CursorLoader(this, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is ignored, so the list keeps whatever it showed before.
		if (adapter != null && data!=null) adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets so it no longer uses that data.
		if (adapter != null) adapter.swapCursor(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result intent is read only for RESULT_OK and this request code.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CREATE_PLAYLIST) {
			final String name = data.getStringExtra("EXTRA_ALBUM_TITLE");
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean result = MySql.createPlaylist(getApplicationContext(), name);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (result) {
								// Restarting the loader re-queries PLAYLIST_URI so the new
								// playlist appears in the list.
								getLoaderManager().restartLoader(12345, null, MoveToOtherPlaylistActivity.this);	
							} else {
								Toast.makeText(MoveToOtherPlaylistActivity.this, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			addToPlaylist("");
			break;

		default:
			break;
		}
	}

	
	
	/**
	 * Maps playlist_name to R.id.title through the SimpleCursorAdapter binding.
	 */
	protected class CustomCursorAdapter extends SimpleCursorAdapter {
		@SuppressWarnings("deprecation")
		public CustomCursorAdapter(Context context, int layout, Cursor c,String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			LayoutInflater la = LayoutInflater.from(context);
			la.inflate(layout, null);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			TextView title = (TextView)view.findViewById(R.id.title);
		}
	}
}
