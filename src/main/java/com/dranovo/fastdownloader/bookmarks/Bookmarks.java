/*
 * Shows the saved bookmarks in a list, lets the user narrow it by name and opens a page for the
 * tapped bookmark. onCreateView calls initList, which builds a BookmarksCursorAdapter over the
 * grid, gives it a filter query against the bookmark URI and restarts the loader. getCursorLoader
 * supplies a loader over all bookmark rows, and onLoadFinished hands its cursor to the adapter. A
 * click turns the row's id, name, type and video type into a Track and passes it, with a PageType,
 * to startPage.
 */
package com.dranovo.fastdownloader.bookmarks;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.fragment.DBFragment;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

public class Bookmarks extends DBFragment {

    /**
     * Bundle key under which createInstance stores the index that onCreate reads back into mType.
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    /**
     * Fixed loader id derived from the string's hash, so every instance restarts the same loader
     * slot in the activity's LoaderManager.
     */
    protected static int LOADER_ID = "Bookmarks".hashCode();
    private BookmarksCursorAdapter mAdapter;
    private int mType;

    /**
     * Goes through setArguments rather than a constructor argument so the index is kept in the
     * fragment's arguments bundle, which onCreate reads back.
     */
    public static Bookmarks createInstance(int index){
        Bookmarks fragment = new Bookmarks();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments mType keeps its default of 0.
        if(args != null){
            mType = args.getInt(EXTRA_INDEX);
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor that arrives before initList has created the adapter, or a null cursor, is
        // dropped, so the list stays empty until the next load.
        if (mAdapter != null && data != null) {
            mAdapter.swapCursor(data);
            Log.i("onLoadFinished", "" + data.getCount());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // grid must be assigned before initList, which sets the adapter and listeners on it.
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        grid = (AbsListView) v.findViewById(R.id.grid);
        initList();
        return v;
    }

    /**
     * Does nothing until initList has created the adapter; otherwise the adapter's filter runs the
     * FilterQueryProvider query set in initList.
     */
    public void filter(String value) {
        if (mAdapter != null) {
            Log.i("filter", "" + value);
            mAdapter.getFilter().filter(value);
        }

    }

    protected void initList() {
        // Only the name column is bound automatically, into R.id.title; the adapter's bindView
        // fills the icon and menu button itself.
        String[] from = new String[]{"name"};
        int[] to = new int[]{R.id.title};
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps in the loaded
        // cursor.
        mAdapter = new BookmarksCursorAdapter(getActivity(), R.layout.row_bookmarks, null, from, to);
        // filter() and the list's text filter narrow the rows to names containing the text
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // The constraint is wrapped in % wildcards, so typing "rock" matches any name
                // containing "rock", such as "Classic rock mix".
                return getActivity().getContentResolver().query(MyProvider.BOOKMARK_URI, null,
                        "name LIKE ?", new String[]{"%" + constraint + "%"}, null);
            }
        });
        grid.setAdapter(mAdapter);
        grid.setTextFilterEnabled(true);
        // Restarted only after mAdapter exists, so the null check in onLoadFinished does not drop
        // the first result.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor adapter the item at a position is the shared cursor moved to that
                // row, so the columns below are read from the clicked bookmark.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                String trackId = c.getString(c.getColumnIndex("id"))+"";
                String name = c.getString(c.getColumnIndex("name"));
                String strType = c.getString(c.getColumnIndex("type"));
                String videoType = c.getString(c.getColumnIndex("video_type"));
                Track track = new Track();
                track.setType(videoType);
                track.setId(trackId);
                track.setTitle(name);
                // The bookmark's id and name are also used as the channel id and title, so
                // whichever page opens finds them in either field.
                track.setChannelId(trackId);
                track.setChannelTitle(name);
                // CHANNEL is the fallback: a type string matching none of the four names below
                // still opens a channel page.
                PageType type = PageType.CHANNEL;
                // A row with a null or empty type opens nothing; for example, "COMMENTS" opens a
                // comments page.
                if(!TextUtils.isEmpty(strType)){
                    if(PageType.COMMENTS.name().equals(strType))
                        type = PageType.COMMENTS;
                    else if(PageType.CHANNEL.name().equals(strType))
                        type = PageType.CHANNEL;
                    else if(PageType.CATEGORIES.name().equals(strType))
                        type = PageType.CATEGORIES;
                    else if(PageType.RELATED_VIDEOS.name().equals(strType))
                        type = PageType.RELATED_VIDEOS;
                    startPage(type, track);
                }
            }
        });
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
        // No selection or sort order: every bookmark row is loaded in table order, and the
        // provider's notification URI makes the loader reload when the bookmark table changes.
        return new CursorLoader(getActivity(), MyProvider.BOOKMARK_URI, null, null, null, null);
    }



}
