/*
 * Endlessly scrolling list of comments for one video, fetched with VimeoApi.getCommentsVideo.
 * newInstance puts the video id under EXTRA_ID, which the base onCreate copies into mVideoId, and
 * search() sends it with mCurrentPage. onCreateView is replaced to use fragment_list and a
 * CommentAdapter with the base scroll listener but no page bar, and the first load starts through
 * the activity's loader manager.
 */
package com.dranovo.fastdownloader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.adapter.CommentAdapter;
import com.dranovo.fastdownloader.api.VimeoApi;
import com.dranovo.fastdownloader.model.Track;

import java.util.List;

public class VimeoComments extends SearchFragment {

    private VimeoApi mVimeoApi;

    /**
     * Taps on comments do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static VimeoComments newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ID", id);
        VimeoComments f = new VimeoComments();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mVimeoApi = new VimeoApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> search() {
        // VimeoApi sets mCurrentPage to the page after the one just parsed, so each extra load asks
        // for the next page.
        return mVimeoApi.getCommentsVideo(mVideoId, mCurrentPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_list, container, false);

        ViewGroup parent = (ViewGroup) mFailLoad.getParent();
        if (parent != null)
            parent.removeAllViews();

        ((ViewGroup) mRootView).addView(mFailLoad);
        ((ViewGroup) mRootView).addView(mProgress);

        // The cast requires the grid view in fragment_list to be a ListView.
        mList = (ListView)mRootView.findViewById(R.id.grid);
        mList.setOnItemClickListener(this);

        // Further loads follow only while the count stays below mTotalVideos, which starts at 0.
        if (isEndlessScroll)
            mList.setOnScrollListener(getOnScrollListener());

        mAdapter = new CommentAdapter(getActivity());
        mList.setAdapter(mAdapter);

        getActivity().getSupportLoaderManager()
                .restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
        return mRootView;
    }
}
