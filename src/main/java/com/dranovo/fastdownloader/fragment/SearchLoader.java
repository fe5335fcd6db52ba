/*
 * Background loader that builds its Track list by calling the given fragment's search() on its
 * worker thread and returns whatever that gives, null included.
 */
package com.dranovo.fastdownloader.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dranovo.fastdownloader.model.Track;

import java.util.List;

public class SearchLoader extends AsyncTaskLoader<List<Track>> {

    private SearchFragment mInstance;

    public SearchLoader(Context context, SearchFragment instance) {
        super(context);
        mInstance = instance;
    }

    @Override
    public List<Track> loadInBackground() {
        return mInstance.search();
    }

}
