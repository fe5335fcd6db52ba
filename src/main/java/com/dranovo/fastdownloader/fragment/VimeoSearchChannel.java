/*
 * Runs a Vimeo channel search for the query in its arguments, page by page through search(). A
 * tapped result opens as a CHANNEL page instead of being played.
 */
package com.dranovo.fastdownloader.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.api.VimeoApi;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import java.util.List;

/**
 * Channel search results with endless scrolling; a tap opens the channel's page.
 */
public class VimeoSearchChannel extends SearchFragment {

    private VimeoApi mVimeoApi;

    /**
     * Uses the same "EXTRA_QUERY" argument key as VimeoSearch.
     */
    public static VimeoSearchChannel newInstance(String query) {
        Bundle args = new Bundle();
        args.putString("EXTRA_QUERY", query);
        VimeoSearchChannel f = new VimeoSearchChannel();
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
        startPage(PageType.CHANNEL, (Track) parent.getItemAtPosition(position));
    }

    @Override
    protected List<Track> search() {
        // mCurrentPage is the page the superclass is on, passed straight to the channel search.
        return mVimeoApi.searchChannel(mQuery, mCurrentPage);
    }
}
