/*
 * Single-load grid of items from VimeoApi.getCategories, where a tap opens a page for the chosen
 * item. It turns pagination off and replaces the base onCreateView with a fixed fragment_grid_2
 * layout, a CategoryAdapter and no scroll listener, so only the first load and retries run. Unlike
 * the base class, it starts that first load through the activity's loader manager under this
 * class's LOADER_ID.
 */
package com.dranovo.fastdownloader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.adapter.CategoryAdapter;
import com.dranovo.fastdownloader.api.VimeoApi;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import java.util.List;

public class VimeoCategories extends SearchFragment {

    private VimeoApi mVimeoApi;

    public VimeoCategories() {
        super();
        isForceLoad = false;
        isPagination = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped Track is read back from the adapter and passed with PageType.CATEGORIES to
        // the inherited startPage.
        final Track item = (Track) parent.getItemAtPosition(position);
        startPage(PageType.CATEGORIES, item);
    }

    @Override
    protected List<Track> search() {
        return mVimeoApi.getCategories();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mVimeoApi = new VimeoApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_grid_2, container, false);

        // The reused spinner and label are detached from any earlier root, as in the base class.
        ViewGroup parent = (ViewGroup) mFailLoad.getParent();
        if (parent != null)
            parent.removeAllViews();

        ((ViewGroup) mRootView).addView(mFailLoad);
        ((ViewGroup) mRootView).addView(mProgress);

        mList = (AbsListView) mRootView.findViewById(R.id.grid);
        mList.setOnItemClickListener(this);

        mAdapter = new CategoryAdapter(getActivity());
        mList.setAdapter(mAdapter);

        getActivity().getSupportLoaderManager()
                .restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
        return mRootView;
    }
}
