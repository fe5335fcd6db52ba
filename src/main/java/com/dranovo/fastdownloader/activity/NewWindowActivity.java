/*
 * Hosts one content page chosen by the PageType extra (a channel, related videos, comments, a
 * category or a search), each shown through changePage with a fragment built from the Track extra
 * or the query extra. onCreate reads the extras and binds the header views, then init fills in the
 * header and picks the fragment. Track pages post mBookmarkRunnable on the main-thread handler,
 * which shows a bookmark button when no bookmark exists yet and inserts one on a worker thread. On
 * search pages the sort menu opens a dialog whose choice is saved to preferences and rebuilds the
 * page by calling init again.
 */
package com.dranovo.fastdownloader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.fragment.SearchFragment;
import com.dranovo.fastdownloader.fragment.VimeoByCategory;
import com.dranovo.fastdownloader.fragment.VimeoChannel;
import com.dranovo.fastdownloader.fragment.VimeoComments;
import com.dranovo.fastdownloader.fragment.VimeoRelatedVideos;
import com.dranovo.fastdownloader.fragment.VimeoSearch;
import com.dranovo.fastdownloader.fragment.VimeoSearchChannel;
import com.dranovo.fastdownloader.model.Constant;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyUtils;

public class NewWindowActivity extends BaseActivity implements View.OnClickListener {
    private Intent mIntent;
    /**
     * Read from EXTRA_TRACK; the four non-search page types dereference it, so launches for those
     * pages must supply it.
     */
    private Track mTrack;
    /**
     * Must be present, because init switches on it and switching on a null enum throws
     * NullPointerException.
     */
    private PageType mPageType;

    private TextView mTitle;
    private ImageView mTitleImage, mBookmarkButton, mMenuSorting;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; both the bookmark check and the post-insert button update run through it.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_window);
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        mTrack = mIntent.getParcelableExtra("EXTRA_TRACK");
        mPageType = (PageType) mIntent.getSerializableExtra("EXTRA_TYPE");
        mTitle = (TextView) findViewById(R.id.title);
        mTitleImage = (ImageView) findViewById(R.id.titleImage);
        mTitleImage.setOnClickListener(this);
        mBookmarkButton = (ImageView) findViewById(R.id.bookmarkButton);
        mMenuSorting = (ImageView) findViewById(R.id.menuSorting);
        mMenuSorting.setOnClickListener(this);
        // Any exception from showAds is swallowed, so an ad failure never stops init from building
        // the page.
        try {
            showAds();
        } catch (Exception e) {
        }
        init();
    }

    private void init() {
        // Each track page sets the title and a matching icon, then shows a fragment keyed by the
        // track id or channel id; SEARCH instead reveals the sort menu and uses the query extra.
        switch (mPageType) {
            case CHANNEL:
                // Posting rather than calling directly defers the bookmark check until the current
                // main-thread message, including the rest of onCreate, has finished.
                mHandler.post(mBookmarkRunnable);
                mTitle.setText(mTrack.getChannelTitle());
                mTitleImage.setImageResource(R.drawable.ic_channel_smallr_1);
                changePage(VimeoChannel.newInstance(mTrack.getChannelId()));
                break;
            case RELATED_VIDEOS:
                mHandler.post(mBookmarkRunnable);
                mTitle.setText(mTrack.getTitle());
                mTitleImage.setImageResource(R.drawable.ic_related_small_1);
                changePage(VimeoRelatedVideos.newInstance(mTrack.getId()));
                break;
            case COMMENTS:
                mHandler.post(mBookmarkRunnable);
                mTitle.setText(mTrack.getTitle());
                mTitleImage.setImageResource(R.drawable.ic_comment_small_1);
                changePage(VimeoComments.newInstance(mTrack.getId()));
                break;
            case CATEGORIES:
                mHandler.post(mBookmarkRunnable);
                mTitle.setText(mTrack.getTitle());
                mTitleImage.setImageResource(R.drawable.ic_cat_small_1);
                changePage(VimeoByCategory.newInstance(mTrack.getId()));
                break;
            case SEARCH:
                mMenuSorting.setVisibility(View.VISIBLE);
                // The stored value is a radio button id saved elsewhere; -1 is returned when
                // nothing has been saved.
                int checkedId = MyUtils.getGlobalPrefInt(NewWindowActivity.this, Constant.PREF_SEARCH_VIDEO_CHANNEL, -1);
                // no saved choice: search videos
                if (checkedId == -1) {
                    checkedId = R.id.radioVideo;
                }

                String query = mIntent.getStringExtra("EXTRA_QUERY");
                // An empty or missing query only changes the displayed title to a placeholder; the
                // query itself is still handed to the fragment unchanged.
                if (TextUtils.isEmpty(query)) {
                    mTitle.setText("---");
                } else {
                    mTitle.setText(query);
                }
                mTitleImage.setImageResource(R.drawable.ic_search_small_1);
                SearchFragment fragment = null;
                // A saved id that matches neither radio button leaves fragment null, and that null
                // is passed to changePage as is.
                switch (checkedId) {
                    case R.id.radioChannel:
                        Log.i("checkedID", "channel");
                        fragment = VimeoSearchChannel.newInstance(query);
                        break;
                    case R.id.radioVideo:
                        Log.i("checkedID", "video");
                        fragment = VimeoSearch.newInstance(query);
                        break;
                    default:
                        break;
                }
                changePage(fragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreate route here; any other id falls through with no
        // effect.
        switch (v.getId()) {
            case R.id.titleImage:
                finish();
                break;
            case R.id.menuSorting:
                showSort();
                break;
        }
    }

    /**
     * show order by alert
     */
    public void showSort() {
        // The order of these labels matters, because the clicked list position (0 to 3) is what
        // gets stored as the search order.
        final String[] orderItems = new String[]{
                getString(R.string.relevance),
                getString(R.string.number_of_views),
                getString(R.string.rating),
                getString(R.string.date)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Activity ctx = NewWindowActivity.this;
        View layoutListOrder = LayoutInflater.from(ctx).inflate(
                R.layout.fragment_list, null);
        final ListView listOrder = (ListView) layoutListOrder.findViewById(R.id.grid);
        ArrayAdapter<String> adapterOrder = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_list_item_single_choice, orderItems);
        // Defaults to 0, the relevance entry, when no order has been saved.
        final int oldPos = MyUtils.getGlobalPrefInt(this, Constant.PREF_SEARCH_ORDERS, 0);
        builder.setTitle(getString(R.string.order));
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alertDialog = builder.setView(layoutListOrder).create();
        alertDialog.show();
        listOrder.setAdapter(adapterOrder);
        listOrder.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int scorder, long id) {
                // Picking the already saved order only closes the dialog. A new order is written
                // to preferences and sSortOrder, then init runs again so the search fragment is
                // rebuilt; for example, with 0 saved, tapping the date entry stores 3 and reloads
                // the page.
                if (oldPos != scorder) {
                    MyUtils.putGlobalPrefInt(ctx, Constant.PREF_SEARCH_ORDERS, scorder);
                    sSortOrder = scorder;
                    init();
                }
                alertDialog.dismiss();

            }
        });
        // A stored position at or beyond the four entries is not checked, so no row appears
        // selected instead of pointing past the adapter.
        if (oldPos < adapterOrder.getCount()) {
            listOrder.setItemChecked(oldPos, true);
        }
    }

    /**
     * Runs on the main thread via mHandler, so the existence check happens on the UI thread, while
     * the insert itself is moved to a worker thread below.
     */
    private Runnable mBookmarkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The bookmark button stays hidden unless no bookmark exists yet for this page
                // type and the name the insert below stores: the channel title on channel pages.
                String bookmarkName = PageType.CHANNEL == mPageType ? mTrack.getChannelTitle() : mTrack.getTitle();
                if (!MySql.checkIfBookmarkExist(NewWindowActivity.this, mPageType, bookmarkName)) {
                    if (mBookmarkButton != null) {
                        mBookmarkButton.setVisibility(View.VISIBLE);
                        mBookmarkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Activity context = NewWindowActivity.this;
                                if (context != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    String message = context.getString(R.string.add_to_bookmark_msg) + mTrack.getTitle() + " ?";
                                    builder.setTitle(R.string.add_to_bookmark_title);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The insert runs on a new thread so the dialog click
                                            // does not block the UI; each OK tap starts its own
                                            // thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String searchText = mTrack.getTitle();
                                                    String id = mTrack.getId();
                                                    // Channel pages bookmark the channel. A track with
                                                    // channel title "Nature" and channel id "42" stores
                                                    // "Nature" and "42", while every other page type
                                                    // stores the track title and track id.
                                                    if (PageType.CHANNEL == mPageType) {
                                                        searchText = mTrack.getChannelTitle();
                                                        id = mTrack.getChannelId();
                                                    }
                                                    final boolean result = MySql.addToBookmark(context, mTrack.getType(), mPageType, searchText, id);
                                                    // Views may only be touched on the main thread, so
                                                    // the result is handed back through mHandler. The
                                                    // button is hidden only when addToBookmark reports
                                                    // success; otherwise it stays visible for another
                                                    // attempt.
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (result && mBookmarkButton != null) {
                                                                mBookmarkButton.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });

                                                }
                                            }).start();
                                        }
                                    });

                                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure in the check or while wiring the button is only logged, leaving the
                // button in whatever state it already had.
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops the bookmark check if it is still queued, so it never runs against a destroyed
        // activity; runnables posted later by the insert thread are not removed here.
        mHandler.removeCallbacks(mBookmarkRunnable);
        super.onDestroy();
    }
}
