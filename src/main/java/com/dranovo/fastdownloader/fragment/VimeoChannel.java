/*
 * Paged list filled from VimeoApi.getChannelVideos. newInstance stores the channel id as EXTRA_ID,
 * and onCreate reads it and creates the VimeoApi before the base setup runs. search() sends the id
 * together with the page number that the base page bar keeps in countPaginationPage. Taps pass the
 * adapter and position to MyUtils.playVideos.
 */
package com.dranovo.fastdownloader.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranovo.fastdownloader.api.VimeoApi;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.List;

public class VimeoChannel extends SearchFragment {

    private String mChannelId;
    private VimeoApi mVimeoApi;

    public VimeoChannel() {
        super();
        isForceLoad = true;
        isPagination = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyUtils.playVideos(getActivity(), mAdapter, position);
    }

    public static VimeoChannel newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ID", id);
        VimeoChannel f = new VimeoChannel();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects newInstance to have set the arguments; without them getArguments() is null and
        // this line throws.
        Bundle args = getArguments();
        mChannelId = args.getString("EXTRA_ID");

        mVimeoApi = new VimeoApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> search() {
        return mVimeoApi.getChannelVideos(mChannelId, countPaginationPage);
    }
}
