/*
 * Paged list of items from VimeoApi.getByCategory. newInstance stores the category id as EXTRA_ID,
 * and onCreate reads it and builds the VimeoApi before the base setup runs. The base page bar sets
 * countPaginationPage, which search() passes with the id on the loader thread. Tapping a row hands
 * the adapter and position to MyUtils.playVideos.
 */
package com.dranovo.fastdownloader.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.api.VimeoApi;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.List;

public class VimeoByCategory extends SearchFragment {

    private String mCategoryId;
    private VimeoApi mVimeoApi;

    public VimeoByCategory() {
        super();
        // Turns on the page bar instead of endless scrolling.
        isPagination = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyUtils.playVideos(getActivity(),mAdapter, position);
    }

    public static VimeoByCategory newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ID", id);
        VimeoByCategory f = new VimeoByCategory();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mCategoryId = args.getString("EXTRA_ID");

        mVimeoApi = new VimeoApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> search() {
        return mVimeoApi.getByCategory(mCategoryId, countPaginationPage);
    }
}
