/*
 * Runs a Vimeo video search for the query in its arguments, one page per call of search() at the
 * superclass's current page. A tapped result is recorded as last viewed and then played.
 */
package com.dranovo.fastdownloader.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.api.VimeoApi;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.List;

/**
 * Video search results with endless scrolling.
 */
public class VimeoSearch extends SearchFragment {

    private VimeoApi mVimeoApi;

    /**
     * The query travels in the fragment arguments under "EXTRA_QUERY", so it survives the fragment
     * being recreated.
     */
    public static VimeoSearch newInstance(String query) {
        Bundle args = new Bundle();
        args.putString("EXTRA_QUERY", query);
        VimeoSearch f = new VimeoSearch();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the API object already exists for anything the superclass
        // starts there.
        mVimeoApi = new VimeoApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyUtils.playVideos(getActivity(), mAdapter, position);
    }

    @Override
    protected List<Track> search() {
        return mVimeoApi.search(mQuery, mCurrentPage);
    }
}
