/*
 * Lists every downloaded track, newest first, as a list or grid chosen by the shared layout
 * setting. onCreateView inflates the layout and calls initList, which sets an empty
 * DownloadedAdapter on the grid and restarts the loader under the class-wide id. The CursorLoader
 * from getCursorLoader then fills the adapter through DBFragment's callbacks, and a tap plays from
 * the tapped position.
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
import com.dranovo.fastdownloader.adapter.DownloadedAdapter;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.utils.MyUtils;

public class MainDownload extends DBFragment{

    /**
     * Static id shared by all instances, so each one restarts the same loader.
     */
    protected static int LOADER_ID = "MainDownload".hashCode();

    /**
     * Hides DBFragment's grid; the code here reads this field.
     */
    protected AbsListView grid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        grid = (AbsListView) view.findViewById(R.id.grid);

        initList();
        return view;
    }




    protected void initList() {

        String[] from = new String[]{"track_name"};
        int[] to = new int[]{R.id.title};


        // Created without a cursor; the first rows arrive through onLoadFinished.
        adapter = new DownloadedAdapter(getActivity(), R.layout.row_video, null, from, to);
        grid.setAdapter(adapter);
        // restartLoader under the same id replaces the earlier loader, so its cached result is not
        // redelivered.
        getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MyUtils.playVideosDB(getActivity(), parent, position, false);

            }

        });

    }



    protected int getLoaderId() {
        return LOADER_ID;
    }


    @Override
    protected Loader<Cursor> getCursorLoader(int load, Bundle bundle) {
        // There is no selection, so every row of DOWNLOAD_URI is returned. "date_added DESC" puts
        // the most recently added download at position 0.
        return new CursorLoader(getActivity(), MyProvider.DOWNLOAD_URI, null, null, null, "date_added DESC");
    }

}
