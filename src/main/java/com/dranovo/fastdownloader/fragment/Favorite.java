/*
 * Shows the favorite tracks of one playlist, named in the fragment arguments, as a list or grid.
 * createInstance stores the playlist id and name, and onCreate reads them back. onCreateView
 * inflates the shared layout and calls initList, which attaches an empty adapter and restarts the
 * loader. getCursorLoader then queries the favorites whose playlist_name matches, and the rows
 * reach the adapter through DBFragment's callbacks. Tapping a row hands the list and position to
 * MyUtils.playVideosDB.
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
import com.dranovo.fastdownloader.adapter.FavoriteAdapter;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.ArrayList;

public class Favorite extends DBFragment {

    /**
     * Static, so every Favorite instance restarts the same loader in the activity's manager.
     */
    protected static int LOADER_ID = "Favorite".hashCode();

    /**
     * Hides DBFragment's grid field; the code in this class reads only this one.
     */
    protected AbsListView grid;
    private String mPlaylistId;
    private String mPlaylistName;


    public static Favorite createInstance(String id, String name) {

        Favorite fragment = new Favorite();
        Bundle args = new Bundle();

        args.putString("EXTRA_PLAYLIST_ID", id);
        args.putString("EXTRA_PLAYLIST_NAME", name);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments, as when the plain constructor is used, both fields stay null and the
        // loader's selection argument is null.
        if (args != null) {
            mPlaylistId = args.getString("EXTRA_PLAYLIST_ID");
            mPlaylistName = args.getString("EXTRA_PLAYLIST_NAME");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        grid = (AbsListView) view.findViewById(R.id.grid);

        initList();
        return view;
    }


    /**
     * Builds one Track per cursor row from the named columns and then closes the cursor, so the
     * caller must not reuse it. A null or empty cursor gives an empty list.
     */
    protected ArrayList<Track> initTracks(Cursor data){

        Track t;
        ArrayList<Track> list = new ArrayList<>();

        if (data != null && data.moveToFirst()) {
            do {
                t = new Track();

                String id = data.getString(data.getColumnIndex("track_id"));
                String title = data.getString(data.getColumnIndex("track_name"));
                String path = data.getString(data.getColumnIndex("stream"));
                String thumbnailUrl = data.getString(data.getColumnIndex("artwork"));
                String duration = data.getString(data.getColumnIndex("track_duration"));
                String publishedAt = data.getString(data.getColumnIndex("publishedAt"));
                String type = data.getString(data.getColumnIndex("type"));

                t.setId(id);
                t.setTitle(title);
                t.setPath(path);
                t.setType(type);
                t.setThumbnailURL(thumbnailUrl);
                t.setDuration(duration);
                t.setPublisgedAt(publishedAt);

                list.add(t);
            } while (data.moveToNext());
        }

        if (data != null) {
            data.close();
        }

        return list;
    }


    protected void initList() {

        String[] from = new String[]{"track_name"};
        int[] to = new int[]{R.id.title};


        // Starts with no cursor; rows arrive in onLoadFinished once the loader below delivers. The
        // playlist name is handed to the adapter.
        adapter = new FavoriteAdapter(getActivity(), R.layout.row_video, null, from, to, mPlaylistName);
        grid.setAdapter(adapter);
        // The same id each time, so every view creation replaces the last loader instead of
        // adding another one.
        getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MyUtils.playVideosDB(getActivity(), parent, position, false);
            }

        });



    }


    /**
     * One id for the class, so a new view's loader takes the place of the old one.
     */
    protected int getLoaderId() {
        return LOADER_ID;
    }


    @Override
    protected Loader<Cursor> getCursorLoader(int load, Bundle bundle) {
        String where = "playlist_name = ?";
        // The name comes from onCreate, so that must have run before the loader is created. With
        // the name "Rock" this selects the rows where playlist_name = 'Rock'.
        String[] args = new String[]{mPlaylistName};
        return new CursorLoader(getActivity(), MyProvider.FAVORITE_URI, null, where, args, null);
    }

}
