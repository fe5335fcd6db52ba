/*
 * Playlist picker that adds the intent's track to a chosen playlist instead of moving it, listing
 * playlists from MyProvider.PLAYLIST_URI through a CursorLoader. Tapping a row adds the track to
 * that playlist, and the ok button passes an empty name to MySql.addToPlaylist. Either way the add
 * runs on a worker thread, a toast reports success or failure through the main-thread Handler, and
 * the activity finishes. A new playlist is made through MakePlaylistActivity and inserted before
 * the loader is restarted.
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;

public class MoveToPlaylistActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Request code for MakePlaylistActivity, matched in onActivityResult.
	 */
	protected static final int REQUEST_CREATE_PLAYLIST = 3340;
	protected CustomCursorAdapter adapter;
	private ListView list;
	private ImageView mNew;
	private Track track ;
	/**
	 * Created on the main thread, so posted result runnables run on the UI thread.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		track = getIntent().getParcelableExtra("EXTRA_TRACK");
		// finish() only schedules closing, so onCreate still goes on to build the layout below.
		if (track == null) finish();
		setContentView(R.layout.activity_move_to_playlist);
		list = (ListView) findViewById(R.id.grid);
		mNew = (ImageView) findViewById(R.id.newButton);
		mNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoveToPlaylistActivity.this,MakePlaylistActivity.class);
				startActivityForResult(intent, REQUEST_CREATE_PLAYLIST);
			}
		});
		Button cancel = (Button)findViewById(R.id.cancel);
		Button ok = (Button)findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		// Unlike the move screen, both buttons are wired here, so ok reaches the R.id.ok case in
		// onClick.
		ok.setOnClickListener(this);
		initList();
	}

   	private void initList() {
		final String[] from = new String[] {"playlist_name"};
		final int[] to = new int[] {R.id.title};
		// Starts with a null cursor; rows appear once the loader finishes.
		adapter = new CustomCursorAdapter(
				MoveToPlaylistActivity.this,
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
					// Relies on a "playlist_name" column in the provider's cursor.
					String playlistName = c.getString(c.getColumnIndex("playlist_name"));
					addToPlaylist(playlistName);
				}
			}
		});
		// Loader id 12345 is reused by restartLoader after a playlist is created.
		getLoaderManager().initLoader(12345, null, this);
	}
   	
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = MyProvider.PLAYLIST_URI;
		return new CursorLoader(this, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is ignored, keeping the previous list.
		if (adapter != null && data!=null) adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) adapter.swapCursor(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned name is read only for RESULT_OK on the create-playlist request.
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
								// Restarting the loader re-queries the playlists so the new one is
								// shown.
								getLoaderManager().restartLoader(12345, null, MoveToPlaylistActivity.this);	
							} else {
								Toast.makeText(MoveToPlaylistActivity.this, R.string.playlist_created_fail, Toast.LENGTH_LONG).show();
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
			// Adds the track with an empty playlist name rather than a row's name.
			addToPlaylist("");
			break;

		default:
			break;
		}
	}
	
	/**
	 * The database call runs on a new thread and its result is posted back to the UI thread.
	 */
	private void addToPlaylist(final String playlistName){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				final boolean added = MySql.addToPlaylist(getApplicationContext(), track, playlistName);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (added) {
							Toast.makeText(MoveToPlaylistActivity.this, track.getName()+" "+ getResources().getString(R.string.added_in_favorite), Toast.LENGTH_SHORT).show();
							// Only success sets a result; a failed add leaves the default result,
							// and the activity closes in both cases.
							setResult(Activity.RESULT_OK);
						}else{
							Toast.makeText(MoveToPlaylistActivity.this, track.getName()+" "+ getResources().getString(R.string.cannot_add_into_favorite), Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Binds playlist_name to R.id.title; bindView only delegates to SimpleCursorAdapter.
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
		}
	}
}
