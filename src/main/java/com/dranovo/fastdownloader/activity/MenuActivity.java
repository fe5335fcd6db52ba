/*
 * Shows an action menu for one track taken from the launching intent, choosing which entries are
 * visible from the intent flags and the app's favorite lookup, then handling each tap in onClick.
 * Most actions start another screen (NewWindowActivity with a page type, MoveToPlaylistActivity,
 * or MoveToOtherPlaylistActivity for a result) and close the menu. Remove, rename and delete first
 * ask for confirmation in a dialog; remove and rename then write through MySql on a background
 * thread while the menu finishes without waiting. The move flow comes back through
 * onActivityResult with request code 220, which broadcasts ACTION_UPDATE_MAIN_FAVORITE on success.
 */
package com.dranovo.fastdownloader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.app.MyApp;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.download.DownloadManager;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyImageUtil;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.io.File;

public class MenuActivity extends Activity  implements View.OnClickListener{
	/**
	 * Read once in init from EXTRA_TRACK and shared by every action handler and dialog below.
	 */
	private Track mTrack ;
	private TextView menuAddToFavorite;
	private TextView menuRemoveToFavorite;
	private TextView menuEditFavorite;
	private TextView menuRelatedVideos;
	private TextView menuDelete;
	private TextView menuDownload;
	private TextView menuShareLink;
	private TextView menuComments;
	private TextView menuChannel;
	/**
	 * Passed to MySql.removeFavorite and renameFavorite to name the playlist; stays null when the
	 * intent has no EXTRA_PLAYLIST_NAME.
	 */
	private String mPlaylistName;
	private TextView moveFavorite;
	private boolean isShareFile;
	/**
	 * Loaded once in init and used as the prefix of the remove-confirmation message, followed by
	 * the track name and " ?".
	 */
	private String deleteBody ;
	private Boolean mIsDownloaded;
	private Boolean mIsFavorite;
	private Boolean mIsFromLastView;
	private MyImageUtil mMyImageUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		init();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here looks up views from
	 * activity_menu.
	 */
	private void init() {
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		Intent intent = getIntent();
		deleteBody = getString(R.string.dialog_delete_from_favorite_body);
		mTrack = intent.getParcelableExtra("EXTRA_TRACK");
		mIsDownloaded = intent.getBooleanExtra("EXTRA_IS_DOWNLOADED", false);
		mIsFavorite = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		mIsFromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW",false);
		mPlaylistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		menuAddToFavorite = (TextView)findViewById(R.id.menuAddToFavorite);
		menuRemoveToFavorite = (TextView)findViewById(R.id.menuRemoveToFavorite);
		menuEditFavorite = (TextView)findViewById(R.id.menuEditFavorite);
		menuRelatedVideos = (TextView)findViewById(R.id.menuRelatedVideos);
		menuDelete = (TextView)findViewById(R.id.menuDelete);
		menuDownload = (TextView)findViewById(R.id.menuDownload);
		menuShareLink = (TextView)findViewById(R.id.menuShareLink);
		menuComments = (TextView)findViewById(R.id.menuComments);
		menuChannel = (TextView)findViewById(R.id.menuChannel);
		moveFavorite = (TextView)findViewById(R.id.moveFavorite);
		ImageView thumbnailIV = (ImageView)findViewById(R.id.thumbnail);
		String url = mTrack.getThumbnailURL();
		mMyImageUtil.loadImage(url, thumbnailIV);
		// Comments are hidden only when the count string is exactly "0"; a null count keeps the
		// entry visible, since equalsIgnoreCase(null) returns false.
		if ("0".equalsIgnoreCase(mTrack.getCommentCount()))
			menuComments.setVisibility(View.GONE);
		menuChannel.setVisibility(View.VISIBLE);
		menuChannel.setText(mTrack.getChannelTitle());
		((TextView)findViewById(R.id.title)).setText(mTrack.getName());
		TextView close = (TextView)findViewById(R.id.close);
		
		// Either source is enough: a track opened from a plain list with EXTRA_IS_FAVORITE false
		// but found by MyApp.isFavorite still gets remove, rename and move instead of add. The
		// move entry gets its click listener only in this branch.
		if (mIsFavorite || MyApp.getInstance().isFavorite(mTrack)){
			moveFavorite.setVisibility(View.VISIBLE);
			menuAddToFavorite.setVisibility(View.GONE);
			menuRemoveToFavorite.setVisibility(View.VISIBLE);
			menuEditFavorite.setVisibility(View.VISIBLE);
			moveFavorite.setOnClickListener(this);
		}else{
			moveFavorite.setVisibility(View.GONE);
			menuAddToFavorite.setVisibility(View.VISIBLE);
			menuRemoveToFavorite.setVisibility(View.GONE);
			menuEditFavorite.setVisibility(View.GONE);
		}
		
		// Download is shown by default and swapped for delete when the caller says the track is
		// already downloaded.
		menuDownload.setVisibility(View.VISIBLE);
		if (mIsDownloaded){
			menuDownload.setVisibility(View.GONE);
			menuDelete.setVisibility(View.VISIBLE);
		} else {
			menuDelete.setVisibility(View.GONE);
		}
		
		// Listeners are attached even to entries hidden above; a GONE view cannot receive taps, so
		// only visible entries reach onClick.
		menuDelete.setOnClickListener(this);
		menuDownload.setOnClickListener(this);
		menuChannel.setOnClickListener(this);
		menuRelatedVideos.setOnClickListener(this);
		menuComments.setOnClickListener(this);
		menuAddToFavorite.setOnClickListener(this);
		menuRemoveToFavorite.setOnClickListener(this);
		menuEditFavorite.setOnClickListener(this);
		menuShareLink.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; each branch either closes the menu itself or leaves
		// that to a dialog or an activity result.
		switch (v.getId()) {
		case R.id.menuDownload:
			// The download is handed to the DownloadManager singleton and the menu closes without
			// waiting for it.
			DownloadManager.getInstance().proccess(mTrack);
			finish();
			break;
		case R.id.menuChannel:
			// The cast selects the Parcelable overload of putExtra, so the track travels as a
			// Parcelable extra next to its PageType.
			startActivity(new Intent(MenuActivity.this,NewWindowActivity.class)
			.putExtra("EXTRA_TRACK", (Parcelable) mTrack)
			.putExtra("EXTRA_TYPE", PageType.CHANNEL));
			finish();
			break;
		case R.id.menuRelatedVideos:
			startActivity(new Intent(MenuActivity.this,NewWindowActivity.class)
			.putExtra("EXTRA_TRACK", (Parcelable) mTrack)
			.putExtra("EXTRA_TYPE", PageType.RELATED_VIDEOS));
			finish();
			break;
		case R.id.menuComments:
			startActivity(new Intent(MenuActivity.this,NewWindowActivity.class)
			.putExtra("EXTRA_TRACK", (Parcelable) mTrack)
			.putExtra("EXTRA_TYPE", PageType.COMMENTS));
			finish();
			break;
		case R.id.menuAddToFavorite:
			Intent intent = new Intent(MenuActivity.this,MoveToPlaylistActivity.class);
			intent.putExtra("EXTRA_TRACK", (Parcelable) mTrack);
			// NEW_TASK with CLEAR_TOP is set on this launch only; the other screens are started
			// without flags.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;		
		case R.id.menuRemoveToFavorite:
			// Does not finish here; the confirmation dialog closes the menu only if the user
			// confirms.
			removeFavorite(mTrack);
			break;		
		case R.id.close:
			finish();
			break;	
		case R.id.menuEditFavorite:
			editFavorite(mTrack);
			break;
		case R.id.menuDelete:
			deleteFile(mTrack);
			break;
		case R.id.moveFavorite:
			// Started for a result with code 220 and the menu stays open; onActivityResult closes
			// it when the move succeeds.
			startActivityForResult(new Intent(MenuActivity.this ,MoveToOtherPlaylistActivity.class)
			.putExtra("EXTRA_TRACK", (Parcelable) mTrack), 220);
			break;
		case R.id.menuShareLink:
			// Chooses between sharing the stored file as a video stream and sharing the name and
			// link as plain text.
			if (isShareFile) {
				Intent share2render = new Intent(Intent.ACTION_SEND);
				share2render.setType("video/*");
				String url = mTrack.getPath();
				Uri uri = Uri.parse("file:///" + url);
				share2render.putExtra(Intent.EXTRA_STREAM, uri);
				// The chooser is opened only when some activity can handle the intent; otherwise a
				// toast reports that sharing is unavailable.
				if (MyUtils.isCanLaunchIntent(this, share2render)) {
					startActivity(Intent.createChooser(share2render, getResources().getString(R.string.share_video)));
				} else {
					Toast.makeText(this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent share2render = new Intent(Intent.ACTION_SEND);
				share2render.setType("text/plain");
				String videoUrl = mTrack.getLink();
				// The shared text is the track name, a newline, then the link.
				share2render.putExtra(Intent.EXTRA_TEXT, mTrack.getName()+"\n"+videoUrl);
				if (MyUtils.isCanLaunchIntent(this, share2render)) {
					startActivity(Intent.createChooser(share2render,getString(R.string.share_link)));
				} else {
					Toast.makeText(this, R.string.cannot_share,Toast.LENGTH_SHORT).show();
				}
			}
			// The menu closes whether or not the chooser could be shown.
			finish();
			break;	
		default:
			break;
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 220 broadcasts a refresh and closes; a cancelled move
		// leaves the menu open.
		if (requestCode == 220 ) {
			if (resultCode == Activity.RESULT_OK){
				sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
				finish();
			}
		}
	}

	/**
	 * The track is final so the anonymous listeners can capture it.
	 */
	private void removeFavorite(final Track track) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_from_favorite_title);
		builder.setMessage(deleteBody+track.getName() +" ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			// The removal runs on a new thread and finish() follows at once, so its outcome is not
			// reported back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					MySql.removeFavorite(getApplicationContext(), track, mPlaylistName);
				}
			}).start();
			finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Opens a rename dialog prefilled with the current title, with the cursor at its end.
	 */
	private void editFavorite(Track track){
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogView = inflater.inflate(R.layout.dialog_edit_video,null);
		final EditText inputTitle = (EditText) dialogView.findViewById(R.id.titleEdit);
		// A null title throws at title.length() and the empty catch swallows it, so the dialog
		// still opens.
		try{
			String title = track.getTitle();
			inputTitle.setText(title);
			inputTitle.setSelection(title.length());
		} catch (Exception e){}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.rename);
		dialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Input is trimmed first, so a title of only spaces counts as empty; the toast
				// appears, the builder's button closes the dialog, and the menu stays open.
				final String newTitle = inputTitle.getText().toString().trim();
				if (TextUtils.isEmpty(newTitle)) {
					Toast.makeText(MenuActivity.this,	R.string.empty_field,Toast.LENGTH_SHORT).show();
					return;
				}
				// The rename runs off the UI thread, and finish() below does not wait for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								MySql.renameFavorite(getApplicationContext(), track,mPlaylistName, newTitle);
							}
						}).start();
					}
				}).start();
				finish();
			}
		});
		dialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setView(dialogView);
		dialog.show();
	}
	
	/**
	 * Unlike remove and rename, this removes the download record on the UI thread before closing.
	 */
	private void deleteFile(final Track track){
		AlertDialog.Builder delete = new AlertDialog.Builder(this);
		delete.setTitle(R.string.dialog_delete_from_media_title);
		delete.setMessage(getString(R.string.dialog_delete_from_media_title)+"\n"+track.getName() +" ?");
		delete.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The file on disk is deleted only when MySql reports the record removed; a
				// missing file is skipped and the result of delete() is not checked.
				if (MySql.removeDownload(MenuActivity.this,track)){
					File trash = new File(track.getPath());
					if (trash.exists()) {trash.delete();}
				}
			// The menu closes after confirming, whether or not anything was removed.
			finish();
			}
		});
		delete.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = delete.create();
		alert.show();
	}
}
