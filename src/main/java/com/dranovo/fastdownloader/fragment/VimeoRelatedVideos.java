/*
 * Endlessly scrolling list filled from VimeoApi.getRelatedVideos for the video id that newInstance
 * stores as EXTRA_ID and the base onCreate copies into mVideoId. It keeps the base view setup, so
 * it uses SearchAdapter and the scroll listener, and taps go to MyUtils.playVideos.
 */
package com.dranovo.fastdownloader.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.api.VimeoApi;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.List;

public class VimeoRelatedVideos extends SearchFragment {

    private VimeoApi mVimeoApi;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyUtils.playVideos(getActivity(),mAdapter, position);
    }

    public static VimeoRelatedVideos newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ID", id);
        VimeoRelatedVideos f = new VimeoRelatedVideos();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate; search() first runs from the loader started in onCreateView,
        // which comes later.
        mVimeoApi = new VimeoApi(getActivity(), this);
    }
    @Override
    protected List<Track> search() {
        return mVimeoApi.getRelatedVideos(mVideoId,mCurrentPage);
    }
}
