/*
 * Lists recently viewed videos in a grid, newest first, fed by a CursorLoader over
 * MyProvider.LAST_VIEW_URI. onCreateView inflates the layout from getLayout(), finds the grid and
 * calls initList. initList attaches a LastViewAdapter that starts with no cursor, restarts the
 * loader with this fragment as callbacks, and plays the clicked row. getCursorLoader builds the
 * query for that loader.
 */
package com.dranovo.fastdownloader.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.adapter.LastViewAdapter;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.utils.MyUtils;

public class MainLastView extends DBFragment {
    /**
     * LOADER_ID is static and the same on every getLoaderId() call, so each list init restarts the
     * one loader registered with the activity.
     */
    protected static int LOADER_ID = "MainLastView".hashCode();
    /**
     * Set in onCreateView before initList runs, because initList attaches the adapter and click
     * listener to it.
     */
    protected AbsListView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        grid = (AbsListView) view.findViewById(R.id.grid);
        initList();
        return view;
    }


    protected void initList() {
        String[] columns = new String[] {
                "track_name"
        };

        int[] to = new int[] {
                R.id.title
        };

        // The cursor starts as null, so the grid is empty until the loader delivers rows; the
        // track_name column fills the R.id.title view of each row_video row.
        adapter = new LastViewAdapter(getActivity(), R.layout.row_video, null, columns, to);
        grid.setAdapter(adapter);
        // Start a fresh loader under the same id, replacing the last one.
        getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);

        // if click on row
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int position,
                    final long id) {
                // Playback starts at the clicked position within the adapter view.
                MyUtils.playVideosDB(getActivity(), parent, position, true);
            }
        });

    }

    protected int getLoaderId() {
        return LOADER_ID;
    }

    @Override
    protected Loader<Cursor> getCursorLoader(final int id, final Bundle args) {

        // Null projection, selection and arguments load every column of every row at
        // LAST_VIEW_URI, sorted by date_added with the newest first.
        return new CursorLoader(getActivity(), MyProvider.LAST_VIEW_URI, null, null, null,
                "date_added DESC");
    }
}
